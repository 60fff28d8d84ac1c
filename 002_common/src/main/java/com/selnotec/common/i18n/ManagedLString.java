package com.selnotec.common.i18n;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;

/**
 * Localized string interface that enables to manage set of changes between the
 * current and original state.
 */
public interface ManagedLString<K extends Serializable> extends LString
{
    /**
     * Checks if it is allowed to perform <code>Lstring</code> reset operation.
     *
     * @throws IllegalStateException if there are some changes to be saved/updated and thus a reset cannot be performed.
     */
    void checkReset();

    /**
     * Returns a map of changes to be performed to successfully save or update
     * all the changes.
     *
     * @return Map of changes.
     */
    Map<Locale,Operation> getChanges();

    /**
     * Returns the instance associated key.
     *
     * @return Instance associated key.
     */
    K getKey();

    /**
     * Sets the instance associated key.
     *
     * @param key Instance associated key.
     */
    void setKey( K key );

    /**
     * Clears all changes without any side effects, i.e. method <code>valueChanged</code>
     * is not triggered.
     */
    void resetChanges();

    /**
     * Callback that is meant to be called from <code>set, update, clear</code> operations (<code>clearAll, setAll</code>)
     * to determine whether and what change has occurred for the given <code>LString</code> entry. The method
     * updates internally the set of changes, see {@link #getChanges}.
     *
     * @param loc          Language locale.
     * @param oldValue     Old string.
     * @param newValue     New value string.
     */
    void valueChanged( Locale loc, String oldValue, String newValue );

    /** <code>ManagedLString</code> update operation. */
    public enum Operation
    {
        /**
         * Recorded when a value is set for a locale that currently has none.
         */
        INSERT,
        /**
         * Recorded when an existing value is replaced by a different string.
         */
        UPDATE,
        /**
         * Recorded when a value that existed at the last reset is removed.
         */
        REMOVE;
    }
}
