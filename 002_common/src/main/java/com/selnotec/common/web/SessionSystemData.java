package com.selnotec.common.web;

import java.io.Serializable;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>SessionSystemData</code> stores internal resource data
 * stored in an {@link HttpSession}.
 * 
 * <p>Data such as session invalidation flag, session lock,
 * cookies to clean up, etc. is stored as part of this object
 * in a single session attribute.
 */
public class SessionSystemData
    implements Serializable
{
//------------------------------------------------------------------------------------------------
// Class fields
//------------------------------------------------------------------------------------------------

    /** Logger. */
    private static final Logger log = LoggerFactory.getLogger( SessionSystemData.class );

    /** Session attribute name where the instance of {@code SessionSystemData} is stored. */
	private static final String SESATTR_SYSTEM_DATA = "_sl.system_data";
	
//------------------------------------------------------------------------------------------------
// Instance fields
//------------------------------------------------------------------------------------------------

	/** Flag indicating whether the session was created as secure, i.e. request was serviced through HTTPS. */
	private boolean createdAsSecure;
	
	/** Flag indicating that the associated session should be invalidated. */ 
	private AtomicBoolean invalidateSessionFlag;
	
	/** Session read/write lock. */
	private ReentrantReadWriteLock sessionLock;

    /** The set of cookies that should be removed from the browser's cookie store. */
    private Set<String> cookiesToCleanup = new CopyOnWriteArraySet<String>();

//------------------------------------------------------------------------------------------------
// Constructors
//------------------------------------------------------------------------------------------------

	/**
	 * Creates a new instance of <code>SessionSystemData</code> with the given
	 * {@code session}. 
	 * 
	 * @param session The session for which this object will be used.
	 * @param requestIsSecure Flag indicating whether the current request was serviced through HTTPS.
	 */
	private SessionSystemData( HttpSession session, boolean requestIsSecure )
	{
        // if the session is new and was accessed using HTTPS,
        // the session was created as secure
		createdAsSecure = ( requestIsSecure && session.isNew() );
		
		// AtomicBoolean and ReentrantReadWriteLock are both serializable, so this object can
		// travel with the session. A deserialized lock comes back unlocked.
		invalidateSessionFlag = new AtomicBoolean( false );
		sessionLock = new ReentrantReadWriteLock();
	}

//------------------------------------------------------------------------------------------------
// Session system data operations
//------------------------------------------------------------------------------------------------

	/**
	 * <p>Returns the session system data from the given {@code req}.</p>
	 * 
	 * <p>If the session system data has not yet been stored in the
	 * {@link HttpSession} corresponding to {@code req}, an instance
	 * of {@code SessionSystemData} is created and stored as an attribute
	 * in the session.</p>
	 * 
	 * @param req The request object from which the session system data will be obtained.
	 * @return The session system data.
	 */
	public static SessionSystemData getData( HttpServletRequest req )
	{
		// getSession() creates a session if none exists, so calling this method always leaves the
		// request with a session.
		HttpSession session = req.getSession();
		
		// lookup the session data
		SessionSystemData data = ( SessionSystemData ) WebUtils.getSessionAttribute( SESATTR_SYSTEM_DATA, session );
		
		// Unsynchronized first look keeps the common path lock-free once the attribute exists.
		if ( data == null )
		{
			// Re-checks under the session monitor so that only one instance is stored. Two threads
			// racing here both get the same object.
			synchronized( session )
			{
				// once more in the synchronized block to prevent
				// multiple threads from creating an instance of this object
				data = ( SessionSystemData ) WebUtils.getSessionAttribute( SESATTR_SYSTEM_DATA, session );
				
				if ( data == null )
				{
					// isNew() is true only until the client joins the session. As a result,
					// createdAsSecure reflects the first request alone, and later HTTPS requests
					// on a session started over HTTP leave it false.
					data = new SessionSystemData( session, req.isSecure() );
					WebUtils.setSessionAttribute( SESATTR_SYSTEM_DATA, data, session );
				}
			}
		}
		
		return data;
	}

//------------------------------------------------------------------------------------------------
// Operations
//------------------------------------------------------------------------------------------------

    /**
     * Adds the name of a cookie that should be removed from
     * the browser's cookie store.
     * 
     * @param cookieName The name of the cookie to be removed. 
     */
    public void addCookieToCleanup( String cookieName )
    {
        // Adding a name that is already present has no effect. CopyOnWriteArraySet copies on each
        // add, so it suits few writes and many reads.
        cookiesToCleanup.add( cookieName );
    }

    /**
	 * Atomically sets {@link #invalidateSessionFlag} to the given updated value 
	 * and returns the previous value.
	 * 
	 * @param newValue The new value.
	 * @return The previous value.
	 */
	public boolean getAndSetInvalidateSessionFlag( boolean newValue )
	{
		// Only one of several concurrent callers setting true sees false returned, which lets
		// exactly one of them act on the invalidation.
		return invalidateSessionFlag.getAndSet( newValue );
	}

//------------------------------------------------------------------------------------------------
// Getters/setters
//------------------------------------------------------------------------------------------------

    /**
     * Returns the set of cookies that should be removed from
     * the browser's cookie store.
     * 
     * @return The set of cookies that should be removed from
     * the browser's cookie store.
     */
    public Set<String> getCookiesToCleanup()
    {
        // Returns the live set, not a copy. Iteration sees a snapshot, so it tolerates concurrent
        // adds.
        return cookiesToCleanup;
    }

    /**
	 * Returns the value of {@link #invalidateSessionFlag}.
	 * 
	 * @return The value of {@link #invalidateSessionFlag}.
	 */
	public boolean getInvalidateSessionFlag()
	{
		return invalidateSessionFlag.get();
	}
	
	/**
	 * Sets the value of {@code invalidateSessionFlag} to the given {@code value}.
	 * @param value The new value of {@code invalidateSessionFlag}.
	 */
	public void setInvalidateSessionFlag( boolean value )
	{
		invalidateSessionFlag.set( value );
	}


	/**
	 * Returns the read lock associated with the session.
	 * 
	 * @return The read lock associated with the session.
	 */
	public Lock getSessionReadLock()
	{
		// Read locks are shared and the write lock is exclusive. A thread holding only the read
		// lock cannot upgrade to the write lock, and attempting it blocks forever.
		return sessionLock.readLock();
	}

	/**
	 * Returns the write lock associated with the session.
	 * 
	 * @return The write lock associated with the session.
	 */
	public Lock getSessionWriteLock()
	{
		return sessionLock.writeLock();
	}

	/**
	 * Returns the value of {@link #createdAsSecure}.
	 * @return The value of {@link #createdAsSecure}.
	 */
	public boolean sessionCreatedAsSecure()
	{
		return createdAsSecure;
	}

//------------------------------------------------------------------------------------------------
// Object methods
//------------------------------------------------------------------------------------------------

	/**
	 * {@inheritDoc}
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder( SessionSystemData.class.getName() );
		
		sb.append( '[' );
		sb.append( "createdAsSecure: " ).append( createdAsSecure );
		sb.append( ", invalidateSessionFlag: " ).append( invalidateSessionFlag );
		sb.append( ", cookiesToCleanup: " ).append( cookiesToCleanup );
		sb.append( ", sessionLock: " ).append( sessionLock );
		sb.append( ']' );
		
		return sb.toString();
	}
}
