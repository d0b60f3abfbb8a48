/*
 * Helpers for the stf reader and writer that classify painters, tree models and nodes into the
 * integer codes declared below, by walking their class hierarchy or testing assignability against
 * fully qualified class names, so none of those classes need to be linked at compile time. Other
 * helpers convert colours to hex text, convert 14-digit GMT timestamps to and from Date, count
 * roots, probe for a public no-argument constructor, and invoke a method by reflection. Every
 * method is static and no state is shared between calls.
 */
package com.taltarix.st.io.stf;

import com.taltarix.st.Painter;
import com.taltarix.st.TreeDataModel;

import java.awt.Color;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

class StfUtils {
    /**
     * Painter codes returned by painterType; UNKNOWN_TYPE (-1) means no named class matched.
     */
    static final int MIN_PAINTER = 0;
    static final int STD_PAINTER = 1;
    static final int STD_PAINTER2 = 2;

    /**
     * Model codes shared by modelCategory, treeModelType and treeNodeType, so a node and its model
     * map to the same number.
     */
    static final int MIN_TREE_MODEL = 0;
    static final int STD_TREE_MODEL = 1;
    static final int STD_GRAPH_MODEL = 2;

    static final int UNKNOWN_TYPE = -1;

    /**
     * Looks up only public methods, including inherited ones, whose parameter types exactly match
     * params. It returns null when the method is missing, inaccessible or throws, and also when it
     * returns void, so callers cannot tell these cases apart.
     */
    static Object invokeMethod(Object object, String method, Class[] params, Object[] args) {
        Object retval = null;
        try {
            Method m = object.getClass().getMethod(method, params);
            retval = m.invoke(object, args);
        } catch (NoSuchMethodException ignored) {
        } catch (InvocationTargetException ignored) {
        } catch (IllegalAccessException ignored) {
        }
        return retval;
    }

    /**
     * Given a Color object, returns a standardized hex representation
     */
    static String colorToHex(Color color) {
        // Output is "0x" plus two lowercase hex digits per channel. Alpha is dropped.
        StringBuffer sb = new StringBuffer(9);
        sb.append("0x");
        int red = color.getRed();
        int green = color.getGreen();
        int blue = color.getBlue();

        // Values 0 to 15 give a single hex digit, so a zero is padded; Color(10, 200, 5) yields
        // "0x0ac805".
        if (red <= 15) {
            sb.append("0");
        }
        sb.append(Integer.toHexString(red));
        if (green <= 15) {
            sb.append("0");
        }
        sb.append(Integer.toHexString(green));
        if (blue <= 15) {
            sb.append("0");
        }
        sb.append(Integer.toHexString(blue));

        return sb.toString();
    }

    /**
     * Return the type of painter that this painter is. Determined by looking at the class-hierarchy to find match
     */
    static int painterType(Painter painter) {
        int findType = UNKNOWN_TYPE;
        Class xclass = painter.getClass();
        // Climbs from the runtime class toward Object, so the nearest named ancestor wins.
        // Interfaces are never examined.
        while (xclass != null) {
            String className = xclass.getName();
            if (className.equals("com.taltarix.st.MinPainter")) {
                findType = MIN_PAINTER;
                break;
            } else if (className.equals("com.taltarix.st.StdPainter")) {
                findType = STD_PAINTER;
                break;
            } else if (className.equals("com.taltarix.st.StdPainter2")) {
                findType = STD_PAINTER2;
                break;
            }
            xclass = xclass.getSuperclass();
        }
        return findType;
    }

    // Tests whether the model falls under the class hierarchy of one of the named
    // model classes; a class that cannot be loaded counts as no match.
    static int modelCategory(TreeDataModel model) {

        // Order is a priority: a model assignable to both the graph and the tree class reports
        // STD_GRAPH_MODEL, whatever its nearest ancestor is, unlike treeModelType.
        if (isInstanceOfNamed(model, "com.taltarix.st.StdGraphDataModel")) {
            return STD_GRAPH_MODEL;
        } else if (isInstanceOfNamed(model, "com.taltarix.st.StdTreeDataModel")) {
            return STD_TREE_MODEL;
        } else if (isInstanceOfNamed(model, "com.taltarix.st.MinTreeDataModel")) {
            return MIN_TREE_MODEL;
        } else {
            return UNKNOWN_TYPE;
        }
    }

    private static boolean isInstanceOfNamed(TreeDataModel model, String class_name) {
        try {
            Class model_class = Class.forName(class_name);
            // isAssignableFrom also matches when the named type is an interface the model
            // implements.
            return model_class.isAssignableFrom(model.getClass());
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Return the type of tree model that this model is. Determined by looking at the class-hierarchy to find match
     */
    static int treeModelType(TreeDataModel model) {
        int findType = UNKNOWN_TYPE;
        Class xclass = model.getClass();
        while (xclass != null) {
            String className = xclass.getName();
            if (className.equals("com.taltarix.st.StdTreeDataModel")) {
                findType = STD_TREE_MODEL;
                break;
            } else if (className.equals("com.taltarix.st.StdGraphDataModel")) {
                findType = STD_GRAPH_MODEL;
                break;
            } else if (className.equals("com.taltarix.st.MinTreeDataModel")) {
                findType = MIN_TREE_MODEL;
                break;
            }
            xclass = xclass.getSuperclass();
        }
        return findType;
    }

    /**
     * Maps node classes onto the model codes, so a StdTreeDataNode yields STD_TREE_MODEL.
     */
    static int treeNodeType(Object node) {
        int findType = UNKNOWN_TYPE;
        Class xclass = node.getClass();
        while (xclass != null) {
            String className = xclass.getName();
            if (className.equals("com.taltarix.st.StdTreeDataNode")) {
                findType = STD_TREE_MODEL;
                break;
            } else if (className.equals("com.taltarix.st.StdGraphDataNode")) {
                findType = STD_GRAPH_MODEL;
                break;
            } else if (className.equals("com.taltarix.st.MinTreeDataNode")) {
                findType = MIN_TREE_MODEL;
                break;
            }
            xclass = xclass.getSuperclass();
        }
        return findType;
    }

    /**
     * A tree has one root, or none while it is empty. DataModelAdapter.getRootCount asks.
     */
    static int countRoots(Object root) {
        return root == null ? 0 : 1;
    }

    static int countModelRoots(TreeDataModel model) {
        // Result is 0 or 1, depending only on whether getRoot returns null.
        return countRoots(model.getRoot());
    }

    static boolean hasNoArgConstructor(Object object) {
        boolean retval = true;
        try {
            // A null parameter array means an empty parameter list. getConstructor finds only
            // public constructors, so a private no-argument one gives false.
            object.getClass().getConstructor((Class[]) null);
        } catch (NoSuchMethodException ignored) {
            retval = false;
        }
        return retval;
    }

    static Date parseDateTime(String datetime) {
        // Any other length returns null before parsing is attempted.
        if (datetime == null || datetime.length() != 14) {
            return null;
        }
        Date date_time = null;
        try {
            // 14-digit GMT timestamp: yyyyMMddHHmmss
            SimpleDateFormat bdf = (SimpleDateFormat) DateFormat.getDateTimeInstance();
            // GMT is fixed so the text does not depend on the machine's time zone. formatDateTime
            // uses the same zone and pattern, so its output parses back to the same second.
            bdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            bdf.applyPattern("yyyyMMddHHmmss");
            // The formatter is lenient by default, so out-of-range fields such as month 13 roll
            // over rather than fail. Text that will not parse leaves null.
            date_time = bdf.parse(datetime);
        } catch (ClassCastException ignored) {
        } catch (ParseException ignored) {
        }
        return date_time;
    }

    static String formatDateTime(Date date_time) {
        if (date_time == null) {
            return null;
        }
        SimpleDateFormat sdf = null;
        try {
            // Starts from the locale's date-time formatter and then replaces its pattern, keeping
            // the output independent of locale style.
            sdf = (SimpleDateFormat) DateFormat.getDateTimeInstance();
        } catch (ClassCastException ignored) {
        }
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        sdf.applyPattern("yyyyMMddHHmmss");
        return sdf.format(date_time);
    }


}
