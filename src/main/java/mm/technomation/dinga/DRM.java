/*
 * Forwards each public call to one object of a class loaded by name through ReflectionHelper; the
 * constructor creates that object and keeps it in delegate. Each method looks up its target by
 * name and parameter types on every call, invokes it on delegate and casts the returned value to
 * the declared type. When the reflective call throws, the cause is taken out and rethrown
 * unchecked by sneakyThrow. Exceptions thrown by delegate code therefore reach callers as
 * themselves, not wrapped in InvocationTargetException.
 */
package mm.technomation.dinga;

public class DRM {
    /**
     * Checked exception declared by ArmIAP and Arm. Callers of those two must handle it even
     * though it reaches them through sneakyThrow.
     */
    public static class AuthenticationException extends java.lang.Exception  
    {
        public AuthenticationException( java.lang.String message ) {
            super( message );
        }
    }
    
    /**
     * Creates the delegate through its (String, String, Context) constructor. On success the
     * method returns inside the inner try, so the rethrow path runs only after a failure.
     */
    public DRM( java.lang.String privateKey,java.lang.String uuid,android.content.Context context  ) {
        try {
        	{
        		java.lang.Throwable throwable = null;
        		try {
	        		java.lang.reflect.Constructor constructor = ReflectionHelper.load("mm.technomation.dinga.a").getDeclaredConstructor(java.lang.String.class,java.lang.String.class,android.content.Context.class);
	        		delegate = constructor.newInstance(privateKey,uuid,context);
	        		return;
                } catch(java.lang.Throwable exception) {
                	// Unwrap the exception thrown by the delegate
                	throwable = exception.getCause();
                }
                throw(throwable);
            }
        } catch (java.lang.Throwable throwable) {  
        	throw sneakyThrow(throwable);
        }
    }
    
    // Implementation object whose methods are invoked reflectively
    private java.lang.Object delegate;
    
    /**
     * Passes uuid to the delegate's a(String); any value that method returns is discarded.
     */
    public void AddIAP( java.lang.String uuid ) {
        try {
        	{
        		java.lang.Throwable throwable = null;
        		try {
	        		java.lang.reflect.Method method = ReflectionHelper.load("mm.technomation.dinga.a").getMethod("a", java.lang.String.class);
	        		method.invoke(delegate,uuid);
	        		return;
                } catch(java.lang.Throwable exception) {
                	// Unwrap the exception thrown by the delegate
                	throwable = exception.getCause();
                }
                throw(throwable);
            }
        } catch (java.lang.Throwable throwable) {  
        	throw sneakyThrow(throwable);
        }
    }
    
    /**
     * The cast unboxes the Boolean returned by invoke, so a null return would throw
     * NullPointerException here.
     */
    public boolean ArmIAP( java.lang.String uuid ) throws mm.technomation.dinga.DRM.AuthenticationException {
        try {
        	{
        		java.lang.Throwable throwable = null;
        		try {
	        		java.lang.reflect.Method method = ReflectionHelper.load("mm.technomation.dinga.a").getMethod("b", java.lang.String.class);
	        		return (boolean) method.invoke(delegate,uuid);
                } catch(java.lang.Throwable exception) {
                	// Unwrap the exception thrown by the delegate
                	throwable = exception.getCause();
                }
                throw(throwable);
            }
        } catch (java.lang.Throwable throwable) {  
        	throw sneakyThrow(throwable);
        }
    }
    
    /**
     * Targets a() with no parameters. It shares the name with several other targets and is told
     * apart only by its empty parameter list, so changing parameter types here selects a different
     * method.
     */
    public boolean Arm(  ) throws mm.technomation.dinga.DRM.AuthenticationException {
        try {
        	{
        		java.lang.Throwable throwable = null;
        		try {
	        		java.lang.reflect.Method method = ReflectionHelper.load("mm.technomation.dinga.a").getMethod("a");
	        		return (boolean) method.invoke(delegate);
                } catch(java.lang.Throwable exception) {
                	// Unwrap the exception thrown by the delegate
                	throwable = exception.getCause();
                }
                throw(throwable);
            }
        } catch (java.lang.Throwable throwable) {  
        	throw sneakyThrow(throwable);
        }
    }
    
    /**
     * The lookup matches on Activity, not Context, even though the parameter is named context; the
     * Activity and requestCode are passed through unchanged.
     */
    public void PurchaseIAP( android.app.Activity context,java.lang.String uuid,int requestCode ) {
        try {
        	{
        		java.lang.Throwable throwable = null;
        		try {
	        		java.lang.reflect.Method method = ReflectionHelper.load("mm.technomation.dinga.a").getMethod("a", android.app.Activity.class,java.lang.String.class,int.class);
	        		method.invoke(delegate,context,uuid,requestCode);
	        		return;
                } catch(java.lang.Throwable exception) {
                	// Unwrap the exception thrown by the delegate
                	throwable = exception.getCause();
                }
                throw(throwable);
            }
        } catch (java.lang.Throwable throwable) {  
        	throw sneakyThrow(throwable);
        }
    }
    
    public void Purchase( android.app.Activity context,int requestCode ) {
        try {
        	{
        		java.lang.Throwable throwable = null;
        		try {
	        		java.lang.reflect.Method method = ReflectionHelper.load("mm.technomation.dinga.a").getMethod("a", android.app.Activity.class,int.class);
	        		method.invoke(delegate,context,requestCode);
	        		return;
                } catch(java.lang.Throwable exception) {
                	// Unwrap the exception thrown by the delegate
                	throwable = exception.getCause();
                }
                throw(throwable);
            }
        } catch (java.lang.Throwable throwable) {  
        	throw sneakyThrow(throwable);
        }
    }
    
    /**
     * Overloads are told apart by parameter types alone: this looks up a(Context), while
     * getPayload looks up a(int) and DecryptIAP looks up a(String, String).
     */
    public boolean isDingaInstalled( android.content.Context context ) {
        try {
        	{
        		java.lang.Throwable throwable = null;
        		try {
	        		java.lang.reflect.Method method = ReflectionHelper.load("mm.technomation.dinga.a").getMethod("a", android.content.Context.class);
	        		return (boolean) method.invoke(delegate,context);
                } catch(java.lang.Throwable exception) {
                	// Unwrap the exception thrown by the delegate
                	throwable = exception.getCause();
                }
                throw(throwable);
            }
        } catch (java.lang.Throwable throwable) {  
        	throw sneakyThrow(throwable);
        }
    }
    
    /**
     * Looks up b(Context), which is distinct from ArmIAP's b(String) and GetPurchasedCount's b().
     */
    public boolean askDingaStore( android.content.Context context ) {
        try {
        	{
        		java.lang.Throwable throwable = null;
        		try {
	        		java.lang.reflect.Method method = ReflectionHelper.load("mm.technomation.dinga.a").getMethod("b", android.content.Context.class);
	        		return (boolean) method.invoke(delegate,context);
                } catch(java.lang.Throwable exception) {
                	// Unwrap the exception thrown by the delegate
                	throwable = exception.getCause();
                }
                throw(throwable);
            }
        } catch (java.lang.Throwable throwable) {  
        	throw sneakyThrow(throwable);
        }
    }
    
    /**
     * The cast unboxes the Integer returned by invoke into an int.
     */
    public int GetPurchasedCount(  ) {
        try {
        	{
        		java.lang.Throwable throwable = null;
        		try {
	        		java.lang.reflect.Method method = ReflectionHelper.load("mm.technomation.dinga.a").getMethod("b");
	        		return (int) method.invoke(delegate);
                } catch(java.lang.Throwable exception) {
                	// Unwrap the exception thrown by the delegate
                	throwable = exception.getCause();
                }
                throw(throwable);
            }
        } catch (java.lang.Throwable throwable) {  
        	throw sneakyThrow(throwable);
        }
    }
    
    /**
     * Returns the delegate's String result unchanged, so a null result comes back as null.
     */
    public java.lang.String getPayloadIAP( java.lang.String uuid,int i ) {
        try {
        	{
        		java.lang.Throwable throwable = null;
        		try {
	        		java.lang.reflect.Method method = ReflectionHelper.load("mm.technomation.dinga.a").getMethod("a", java.lang.String.class,int.class);
	        		return (java.lang.String) method.invoke(delegate,uuid,i);
                } catch(java.lang.Throwable exception) {
                	// Unwrap the exception thrown by the delegate
                	throwable = exception.getCause();
                }
                throw(throwable);
            }
        } catch (java.lang.Throwable throwable) {  
        	throw sneakyThrow(throwable);
        }
    }
    
    public java.lang.String getPayload( int i ) {
        try {
        	{
        		java.lang.Throwable throwable = null;
        		try {
	        		java.lang.reflect.Method method = ReflectionHelper.load("mm.technomation.dinga.a").getMethod("a", int.class);
	        		return (java.lang.String) method.invoke(delegate,i);
                } catch(java.lang.Throwable exception) {
                	// Unwrap the exception thrown by the delegate
                	throwable = exception.getCause();
                }
                throw(throwable);
            }
        } catch (java.lang.Throwable throwable) {  
        	throw sneakyThrow(throwable);
        }
    }
    
    /**
     * Only this method targets c(String).
     */
    public java.lang.String Decrypt( java.lang.String cipher ) {
        try {
        	{
        		java.lang.Throwable throwable = null;
        		try {
	        		java.lang.reflect.Method method = ReflectionHelper.load("mm.technomation.dinga.a").getMethod("c", java.lang.String.class);
	        		return (java.lang.String) method.invoke(delegate,cipher);
                } catch(java.lang.Throwable exception) {
                	// Unwrap the exception thrown by the delegate
                	throwable = exception.getCause();
                }
                throw(throwable);
            }
        } catch (java.lang.Throwable throwable) {  
        	throw sneakyThrow(throwable);
        }
    }
    
    public java.lang.String DecryptIAP( java.lang.String cipher,java.lang.String uuid ) {
        try {
        	{
        		java.lang.Throwable throwable = null;
        		try {
	        		java.lang.reflect.Method method = ReflectionHelper.load("mm.technomation.dinga.a").getMethod("a", java.lang.String.class,java.lang.String.class);
	        		return (java.lang.String) method.invoke(delegate,cipher,uuid);
                } catch(java.lang.Throwable exception) {
                	// Unwrap the exception thrown by the delegate
                	throwable = exception.getCause();
                }
                throw(throwable);
            }
        } catch (java.lang.Throwable throwable) {  
        	throw sneakyThrow(throwable);
        }
    }
    
    /**
     * Builds the exception without throwing it, so the caller decides whether and where to throw
     * it.
     */
    public static mm.technomation.dinga.DRM.AuthenticationException getException( java.lang.String msg ) {
        return new mm.technomation.dinga.DRM.AuthenticationException(msg);
    }
    
    /**
     * The erased generic cast lets any Throwable, checked or not, be thrown without a throws
     * clause. The method never returns; its RuntimeException return type only lets callers write
     * "throw sneakyThrow(t)" so the compiler sees the path end there.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
    
}
