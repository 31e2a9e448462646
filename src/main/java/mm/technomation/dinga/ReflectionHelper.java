package mm.technomation.dinga;

/**
 * Loads the classes that DRM calls by reflection.
 */
public class ReflectionHelper {
    public static Class<?> load(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }
}
