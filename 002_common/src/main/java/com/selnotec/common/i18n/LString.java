package com.selnotec.common.i18n;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;

/**
 * Internationalized String type.
 * Implementations supporting this interface typically store an association
 * between {@link Locale} and string value for the given locale.
 */
public interface LString extends Serializable, Cloneable
{
    /**
     * Clears the string value in the specified locale.
     *
     * @param loc Locale in which to clear the string value.
     */
    void clear( Locale loc );

    /**
     * Removes all values in all locales.
     */
    void clearAll();

    /**
     * Creates and returns a copy of this Lstring object.
     *
     * @return a copy of this Lstring object.
     */
    LString clone();

    /**
     * Returns the translation for the given locale.
     *
     * @param locale Locale of the translation.
     *
     * @return String translation for the given locale or <code>null</code> if no translation is available.
     */
    String get(Locale locale);

    /**
     * Returns the current translations by locale.
     *
     * @return Map of locale - string value translations.
     */
    Map<Locale,String> getAll();

    /**
     * Sets all current translations.
     *
     * @param strings Map of locale - string value translations to set.
     */
    void setAll( Map<Locale, String> strings );

    /**
     * Sets all current translations. The merge policy is identical to {@link #setAll(java.util.Map)}.
     *
     * @param s String translations to set.
     */
    void setAll( LString s );

    /**
     * Checks whether a translation exists for the given locale.
     *
     * @param loc Locale for which to check for translation existence.
     *
     * @return <code>true</code> if a translation for the given locale exists, <code>false</code> otherwise.
     */
    boolean has( Locale loc );

    /**
     * Checks whether at least one translation for any locale exists.
     *
     * @return <code>true</code> if at least one translation for any locale exists, <code>false</code> otherwise.
     */
    boolean hasAny();

    /**
     * Checks whether no translation for any locale exists.
     *
     * @return <code>true</code> if no translation for any locale exists, <code>false</code> otherwise.
     */
    boolean hasNone();

    /**
     * Sets the translation for the given locale. In case of null value the string is cleared.
     *
     * @param loc          Language locale.
     * @param translation  String in the language locale.
     */
    void set( Locale loc, String translation );

    /**
     * Merges the given translation with the current values. Entries of all existing translations are either:
     * <ul><li/>cleared if a translation for the appropriate locale is not found, or</ul>
     * <ul><li/>set to the given translation.</ul>
     *
     * @param strings Map of locale - string value translations.
     */
    void update( Map<Locale, String> strings );

    /**
     * Merges the given translation with the current values. The merge policy is identical to {@link #update(java.util.Map)}.
     *
     * @param s String translations.
     */
    void update( LString s );
}
