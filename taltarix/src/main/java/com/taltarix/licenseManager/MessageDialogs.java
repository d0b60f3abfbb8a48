package com.taltarix.licenseManager;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;


/**********************************************************************************
 *                                                                                *
 *   MessageDialogs.java                                                          *
 *                                                                                *
 *   showMessage (Component parentComponent, String message, String title,       *
 *                int messageType)                                                *
 *     if class javax.swing.JOptionPane exists, calls                             *
 *     javax.swing.JOptionPane.showMessageDialog(...) through reflection;         *
 *     otherwise, or if the call fails, prints the message to System.err.         *
 *                                                                                *
 *********************************************************************************/


public class MessageDialogs
{
  public static final int MESSAGE_ERROR = 0;
  public static final int MESSAGE_INFO = 1;

  public static Method showMessageDialogMethod = null;
  private static Class optionPaneClass;

  static
  {
    try
    {
      // Swing is looked up by name so this class still loads where javax.swing is absent; a
      // ClassNotFoundException here leaves showMessageDialogMethod null.
      optionPaneClass = Class.forName ("javax.swing.JOptionPane");
      // The parameter list must match showMessageDialog(Component, Object, String, int) exactly,
      // with int.class and not Integer, or getMethod fails.
      Class[] parameterTypes = {
          Component.class, Object.class, String.class, int.class};
      showMessageDialogMethod = optionPaneClass.getMethod ("showMessageDialog", parameterTypes);
    }
    catch (ClassNotFoundException e)
    {}
    catch (NoSuchMethodException e)
    {}

  }

  public static void showMessage (Component parentComponent,
                                  String message,
                                  String title,
                                  int messageType)
  {
    // Stays false unless the reflective call returns normally, so any failure falls through to the
    // System.err branch.
    boolean messageShown = false;
    if (showMessageDialogMethod != null)
    {
      // Reflection needs the int boxed; invoke unboxes it to match the int parameter.
      Integer messageTypeObject = new Integer (messageType);
      Object[] parameters = {parentComponent, message, title, messageTypeObject};

      try
      {
        // Null receiver because showMessageDialog is static.
        showMessageDialogMethod.invoke (null, parameters);
        messageShown = true;

      }
      catch (IllegalAccessException e)
      {}
      catch (InvocationTargetException e)
      {}
    }

    if (!messageShown)
    {
      // The title and messageType are dropped on this path; only the message text is printed.
      System.err.println (message);
    }
  }

}
