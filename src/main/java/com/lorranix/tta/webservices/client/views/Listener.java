/*
 * Calls static methods of the SSListener class through reflection, so this code still runs when
 * that class cannot be loaded. The constructor looks up the class, five methods and four int
 * constants once. Each wrapper then checks its own handle. When the handle is null or the call
 * fails, the wrapper does nothing or returns STATE_NOT_SET. Every call passes a null receiver, so
 * the target methods are invoked as static methods.
 */
package com.lorranix.tta.webservices.client.views;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class Listener
{
    /**
     * Set from Class.forName at construction; stays null when SSListener is not on the classpath,
     * and then every other handle stays null too.
     */
    private transient Class ssListener;
    /**
     * Handles to the SSListener methods; a handle is null when the constructor stopped before
     * reaching its lookup.
     */
    private transient Method remove;
    private transient Method isAuthenticated;
    private transient Method haveTccConnection;
    private transient Method setTccConnection;
    private transient Method setAuthentication;    
    
    /**
     * Defaults used when SSListener's constants cannot be read; after a full lookup they hold that
     * class's static values instead.
     */
    public transient int STATE_NOT_SET = 0;
    public transient int STATE_FALSE = 1;
    public transient int STATE_TRUE = 2;
    public transient int STATE_CLEARED = 3;    
    
    /**
     * Any lookup failure stops the rest of the lookups; the handles already found stay set, the
     * rest stay null, and unread STATE_* values keep their distinct defaults.
     */
    Listener()
    {
        try
        {
            // Lookups run in a fixed order, so one missing member also blanks everything after it.
            // For example, a missing setTccConnection leaves setTccConnection and
            // setAuthentication null and STATE_* at 0 to 3, while the three single-argument
            // wrappers still work.
            ssListener = Class.forName("com.lorranix.tta.webservices.client.listener.SSListener");
            
            // getMethod finds public methods only, and the parameter types must match exactly.
            Class[] stringParameter = {String.class};
            haveTccConnection  = ssListener.getMethod("haveTccConnection", stringParameter);
            isAuthenticated    = ssListener.getMethod("isAuthenticated", stringParameter);
            remove             = ssListener.getMethod("remove", stringParameter);

            Class[] stringAndIntParameters = {String.class, int.class};
            // int.class names the primitive parameter; the int passed later is boxed by invoke.
            setTccConnection   = ssListener.getMethod("setTccConnection", stringAndIntParameters);
            setAuthentication  = ssListener.getMethod("setAuthentication", stringAndIntParameters);

            // getInt(null) reads a static field value.
            STATE_NOT_SET    = ssListener.getField("STATE_NOT_SET").getInt(null);
            STATE_FALSE      = ssListener.getField("STATE_FALSE").getInt(null);
            STATE_TRUE       = ssListener.getField("STATE_TRUE").getInt(null);
            STATE_CLEARED    = ssListener.getField("STATE_CLEARED").getInt(null);
        }
        catch (ClassNotFoundException e)    {}
        catch (NoSuchMethodException e)     {}
        catch (NoSuchFieldException e)      {}
        catch (IllegalAccessException e)    {}
        catch (IllegalArgumentException e)  {}
    }
    
    protected void remove( String sessionId )
    {
        if ( remove != null ) {
            try {
                // Exceptions thrown inside SSListener arrive as InvocationTargetException and are
                // dropped, so a failed removal is silent.
                remove.invoke( null, sessionId );
            } catch (IllegalAccessException e) {
            } catch (IllegalArgumentException e) {
            } catch (InvocationTargetException e) {
            }        
        }
    }

    protected int haveTccConnection( String sessionId )
    {
        if ( haveTccConnection != null ) {
            try {
                // Reflection boxes the target's int result, hence the cast to Integer.
                Integer retVal = (Integer)haveTccConnection.invoke(
                                                                null, sessionId);
                return retVal.intValue();
            } catch (IllegalAccessException e) {
            } catch (IllegalArgumentException e) {
            } catch (InvocationTargetException e) {
            }
        }
        // Fallback is the current STATE_NOT_SET, which is 0 unless the constructor read
        // SSListener's own value.
        return STATE_NOT_SET;    
    }
    
    protected int isAuthenticated( String sessionId )
    {
        if ( isAuthenticated != null ) {
            try {
                Integer retVal = (Integer)isAuthenticated.invoke(
                                                                null, sessionId);
                return retVal.intValue();
            } catch (IllegalAccessException e) {
            } catch (IllegalArgumentException e) {
            } catch (InvocationTargetException e) {
            }        
        }
        return STATE_NOT_SET;    
    }

    protected void setTccConnection( String sessionId, int state )
    {
        if ( setTccConnection != null ) {
            try {
                // state is boxed to Integer for the varargs call; a failure leaves no trace.
                setTccConnection.invoke( null, sessionId, state );
            } catch (IllegalAccessException e) {
            } catch (IllegalArgumentException e) {
            } catch (InvocationTargetException e) {
            }        
        }
    }

    protected void setAuthentication( String sessionId, int state )
    {
        if ( setAuthentication != null ) {
            try {
                setAuthentication.invoke( null, sessionId, state );
            } catch (IllegalAccessException e) {
            } catch (IllegalArgumentException e) {
            } catch (InvocationTargetException e) {
            }        
        }

    }
}
