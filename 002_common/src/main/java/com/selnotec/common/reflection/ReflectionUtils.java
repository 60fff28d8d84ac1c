package com.selnotec.common.reflection;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Miscellaneous Java reflection utility methods.
 *
 *
 */
public final class ReflectionUtils {
  private static final Logger log = LoggerFactory.getLogger(ReflectionUtils.class);

  private ReflectionUtils() {
  }

  /**
   * Finds a class with the given fully qualified class name using the
   * thread context classloader.
   *
   * @param fqcn the fully qualified class name.
   *
   * @param <T> the static type variable.
   *
   * @return a loaded class.
   */
  public static <T> Class<T> classForName(String fqcn) {
    // Loads through the calling thread's context class loader, so results depend on which thread
    // calls.
    return classForName(fqcn, Thread.currentThread().getContextClassLoader());
  }

  /**
   * Finds a class with the given fully qualified class name.
   *
   * @param fqcn the fully qualified class name.
   * @param loader the classloader that will be used to load the class.
   *
   * @param <T> the static type variable.
   *
   * @return a loaded class.
   */
  @SuppressWarnings("unchecked")
  public static <T> Class<T> classForName(String fqcn, ClassLoader loader) {
    try {
      // The cast to Class<T> is unchecked. A class that does not match T fails only later, with a
      // ClassCastException at the caller.
      return (Class<T>) loader.loadClass(fqcn);
    } catch (ClassNotFoundException e) {
      // The checked ClassNotFoundException is rethrown as ReflectionException, which callers are
      // not forced to catch.
      throw new ReflectionException("Failed to load class: " + fqcn + " using classloader: " + loader, e);
    }
  }

  /**
   * Copies the properties from the <em>source</em> bean to the <em>target</em> bean.
   *
   * @param source the source bean.
   * @param target the target bean.
   *
   * @return the target bean with new properties from the source bean.
   */
  public static <T> T copyProperties(Object source, T target) {
    try {
      // PropertyUtils takes (destination, origin), the reverse of this method's parameter order.
      // It copies values without type conversion.
      PropertyUtils.copyProperties(target, source);

      return target;
    } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
      throw new ReflectionException("Failed to copy properties from bean: " + source + " to bean: " + target, e);
    }
  }

  /**
   * Obtains the {@code java.lang.annotation.Annotation} instance for the specified
   * {@code java.lang.reflect.Method} instance. The annotation is obtained either from
   * the specified method or from the specified class or one of its super-classes.
   *
   * @param method          the method.
   * @param clazz           the class.
   * @param annotationClazz the annotation class.
   * @param <T>             the type of the annotation.
   *
   * @return an {@code Annotation} instance or null, if neither the method nor the class or any
   *         of its super-classes is annotated (bearing the specified annotation).
   */
  public static <T extends Annotation> T getAnnotation(Method method, Class<?> clazz, Class<T> annotationClazz) {
    // An annotation on the method wins over any annotation on the class hierarchy.
    T annotation = method.getAnnotation(annotationClazz);
    if (annotation == null) {
      // search for the annotation in the class and its super-classes
      Class<?> searchedClazz = clazz;

      // The search starts at clazz itself and stops at the first class that has the annotation, or
      // after Object. clazz must not be null, because it is dereferenced before any check.
      do {
        annotation = searchedClazz.getAnnotation(annotationClazz);
        searchedClazz = searchedClazz.getSuperclass();
      }
      while (searchedClazz != null && annotation == null);

      return annotation;
    } else {
      return annotation;
    }
  }

  /**
   * Returns the value of the specified property of the specified bean.
   *
   * <p>The name of the property is defined using the <em>JavaBeans</em> notation.
   * For example, if the property name is <code>foo</code> and the target bean
   * is represented by a <code>bar</code> instance, this method returns the value of
   * <code>bar.getFoo()</code>.
   *
   * <p>Property names can describe nested objects using <code>.</code> (period) to
   * separate levels. In particular, hierarchical property names using numeric and/or
   * string literals to indicate index or key values are supported.
   *
   * @param bean the bean.
   * @param name the property name.
   *
   * @return the property value.
   */
  public static Object getProperty(Object bean, String name) {
    try {
      return PropertyUtils.getProperty(bean, name);
    } catch (IllegalArgumentException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
      throw new ReflectionException("Failed to get property: " + name + " of bean: " + bean, e);
    }
  }

  /**
   * Returns the type of the specified property of the specified bean.
   *
   * @param bean the bean.
   * @param name the property name.
   *
   * @return the property type or null if the value of the property is null.
   */
  public static Class<?> getPropertyType(Object bean, String name) {
    try {
      Object propertyValue = PropertyUtils.getProperty(bean, name);
      // The type comes from the runtime value, not the declared property type. A subclass instance
      // yields the subclass, and a null value yields null.
      return propertyValue == null ? null : propertyValue.getClass();
    } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
      throw new ReflectionException("Failed to get type of property: " + name + " of bean: " + bean, e);
    }
  }

  /**
   * Invokes a (static or instance) method <code>methodName</code> on
   * a class <code>clazz</code> with parameter values <code>paramValues</code>;
   * all the method parameters have to be of types <code>paramTypes</code>.
   *
   * @param clazz       the class on which the method will be invoked.
   * @param methodName  the name of the static (if <code>instance</code> is<code>null</code>)
   *                    or instance (if <code>instance</code> is not <code>null</code>) method
   *                    to invoke.
   * @param paramTypes  the types of the parameters passed to the method.
   * @param instance    the instance of the class on which the method will be invoked;
   *                    if <code>null</code> is passed the
   *                    method will be considered as a (static) class method.
   * @param paramValues the values of the parameters passed to the method.
   *
   * @return the value returned by the method invocation.
   */
  @SuppressWarnings("unchecked")
  public static <T> T invoke(Class<?> clazz, String methodName, Class<?>[] paramTypes, Object instance,
                                    Object... paramValues) {

    try {
      // getDeclaredMethod finds only methods declared on clazz itself, not inherited ones.
      // Parameter types must match exactly.
      Method m = clazz.getDeclaredMethod(methodName, paramTypes);
      // No setAccessible call is made, so an inaccessible method fails. That failure, and any
      // exception thrown by the invoked method, is wrapped below.
      return (T) m.invoke(instance, paramValues);
    } catch (Exception e) {
      StringBuilder errorMsg = new StringBuilder("Error invoking ");

      // The "instance"/"static" wording depends only on whether instance is null.
      if (instance != null) {
        errorMsg.append("instance method ").append(methodName).append(" on ").append(clazz.getName()).append(" instance.");
      } else {
        errorMsg.append("static method ").append(methodName).append(" on ").append(clazz.getName()).append(" class.");
      }

      throw new ReflectionException(errorMsg.toString(), e);
    }
  }

  /**
   * Creates an instance of a Java class that has a zero argument constructor.
   *
   * @param <T>  the static type variable.
   * @param fqcn the fully qualified class name.
   *
   * @return the created instance.
   */
  public static <T> T newInstance(String fqcn) {
    return newInstance(classForName(fqcn));
  }

  /**
   * Creates an instance of a Java class that has a zero argument constructor.
   *
   * <p>The newly created instance is NOT cast to a specific type.
   * The caller must cast the returned instance as needed.
   *
   * @param fqcn   the fully qualified class name.
   * @param loader the classloader.
   *
   * @return the created instance.
   */
  public static Object newInstance(String fqcn, ClassLoader loader) {
    try {
      Class<?> clazz = classForName(fqcn, loader);
      // Needs an accessible zero-argument constructor. ClassNotFoundException is already wrapped
      // by classForName.
      return clazz.newInstance();
    } catch (IllegalAccessException | InstantiationException e) {
      throw new ReflectionException("Failed to create instance of: " + fqcn + ", classloader: " + loader, e);
    }
  }

  /**
   * Creates an instance of a Java class using a specified constructor for a specified
   * list of constructor parameter values.
   *
   * @param fqcn        the class fully qualified class name.
   * @param paramTypes  the parameter class types.
   * @param paramValues the parameter values.
   *
   * @return the created instance.
   */
  public static <T> T newInstance(String fqcn, Class<?>[] paramTypes, Object[] paramValues) {
    return newInstance(fqcn, paramTypes, paramValues, Thread.currentThread().getContextClassLoader());
  }

  /**
   * Creates an instance of a Java class using a specified constructor for a specified
   * list of constructor parameter values.
   *
   * @param fqcn        the class fully qualified class name.
   * @param paramTypes  the parameter class types.
   * @param paramValues the parameter values.
   * @param loader      the classloader.
   *
   * @return the created instance.
   */
  public static <T> T newInstance(String fqcn, Class<?>[] paramTypes, Object[] paramValues, ClassLoader loader) {
    Class<T> clazz = classForName(fqcn, loader);
    return newInstance(clazz, paramTypes, paramValues);
  }

  /**
   * Creates an instance of a Java class that has a zero argument constructor.
   *
   * @param clazz the class.
   * @param <T>   the static type variable.
   *
   * @return the created instance.
   */
  public static <T> T newInstance(Class<T> clazz) {
    try {
      return clazz.newInstance();
    } catch (IllegalAccessException | InstantiationException e) {
      throw new ReflectionException("Failed to create instance of: " + clazz.getName(), e);
    }
  }

  /**
   * Creates an instance of a Java class using a specified constructor for a specified
   * list of constructor parameter values.
   *
   * @param clazz       the class.
   * @param paramTypes  the parameter class types.
   * @param paramValues the parameter values.
   * @param <T>         the static type variable.
   *
   * @return the created instance.
   */
  public static <T> T newInstance(Class<T> clazz, Class<?>[] paramTypes, Object[] paramValues) {
    try {
      // Constructor parameter types must match exactly; no widening or boxing lookup is done.
      Constructor<T> constr = clazz.getDeclaredConstructor(paramTypes);
      // Makes private constructors usable, unlike the zero-argument variants.
      constr.setAccessible(true);
      return constr.newInstance(paramValues);
    } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
      throw new ReflectionException("Failed to create instance of: " + clazz, e);
    }
  }

  /**
   * Sets the value of the specified property of the specified bean.
   * The class type of <em>value</em> has to match the bean property type.
   *
   * <p>The name of the property is defined using the <em>JavaBeans</em> notation.
   * For example, if the property name is <code>foo</code> and the target bean
   * is represented by a <code>bar</code> instance, this method sets the value of
   * <code>bar.setFoo(value)</code>.
   *
   * <p>Property names can describe nested objects using <code>.</code> (period) to
   * separate levels. In particular, hierarchical property names using numeric and/or
   * string literals to indicate index or key values are supported.
   *
   * @param bean  the bean.
   * @param name  the property name.
   * @param value the property value.
   */
  public static void setProperty(Object bean, String name, Object value) {
    try {
      // Performs no type conversion, so a value whose type does not match the property fails and
      // is wrapped below.
      PropertyUtils.setProperty(bean, name, value);
    } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
      throw new ReflectionException("Failed to set property: " + name + " of bean: " + bean + " to value: " + value, e);
    }
  }

  /**
   * Makes a shallow copy of the bean passed as a parameter to this method. The bean parameter is
   * cloned by creating a new bean instance and "populating" it from this bean.
   *
   * @param bean the bean to clone.
   * @param <T>  the static type variable.
   *
   * @return a new bean instance.
   */
  public static <T> T shallowCloneBean(T bean) {
    // The runtime class of bean must have an accessible zero-argument constructor. A null bean
    // throws on getClass.
    @SuppressWarnings("unchecked")
    T beanCopy = newInstance((Class<T>) bean.getClass());
    // Property values are shared by reference, not copied. Only properties readable on the source
    // and writable on the copy are transferred.
    return copyProperties(bean, beanCopy);

  }
}
