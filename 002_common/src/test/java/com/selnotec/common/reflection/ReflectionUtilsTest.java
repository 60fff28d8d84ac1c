/*
 * Checks ReflectionUtils on a small bean class: creating it by class name, setting and reading
 * properties (including the nested path friend.name), reading property types and making shallow
 * copies. It then covers map keys read as properties, constructors with arguments, method
 * invocation, and the ReflectionException raised for a private method, an unknown property, a
 * wrong value type and an unknown class.
 */
package com.selnotec.common.reflection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.*;

public class ReflectionUtilsTest
{
  public static class Person
  {
    private String name;

    private Person friend;

    public String getName()
    {
      return name;
    }

    public void setName( String name )
    {
      this.name = name;
    }

    public Person getFriend()
    {
      return friend;
    }

    public void setFriend( Person friend )
    {
      this.friend = friend;
    }

    private static String greet( String who )
    {
      return "hi " + who;
    }
  }

  @Test
  public void beanAndMapPropertiesInstancesAndInvocation()
  {
    Person person = ReflectionUtils.newInstance( Person.class.getName() );
    ReflectionUtils.setProperty( person, "name", "Ann" );
    Person friend = new Person();
    friend.setName( "Bob" );
    person.setFriend( friend );

    assertEquals( "Bob", ReflectionUtils.getProperty( person, "friend.name" ) );
    assertEquals( String.class, ReflectionUtils.getPropertyType( person, "name" ) );
    Person copy = ReflectionUtils.shallowCloneBean( person );
    assertEquals( "Ann", copy.getName() );
    // A shallow clone copies the friend reference, not the friend itself.
    assertSame( friend, copy.getFriend() );

    Map<String, Object> map = new HashMap<>();
    map.put( "size", 3 );
    // On a Map, a property name is read as a key.
    assertEquals( 3, ReflectionUtils.getProperty( map, "size" ) );

    // The int argument is the initial capacity, so the list is still empty.
    ArrayList<?> list = ReflectionUtils.newInstance( ArrayList.class, new Class<?>[] { int.class }, new Object[] { 5 } );
    assertTrue( list.isEmpty() );
    // The argument after the parameter types is the target object, here "four", so length returns
    // 4; for the static greet below it is null.
    assertEquals( Integer.valueOf( 4 ), ReflectionUtils.invoke( String.class, "length", new Class<?>[0], "four" ) );

    // the method is private, and invoke does not open it
    assertThrows( ReflectionException.class,
                  () -> ReflectionUtils.invoke( Person.class, "greet", new Class<?>[] { String.class }, null, "x" ) );
    assertThrows( ReflectionException.class, () -> ReflectionUtils.getProperty( person, "age" ) );
    // 42 is an Integer, and the name property takes a String.
    assertThrows( ReflectionException.class, () -> ReflectionUtils.setProperty( person, "name", 42 ) );
    assertThrows( ReflectionException.class, () -> ReflectionUtils.classForName( "no.such.Clazz" ) );
  }
}
