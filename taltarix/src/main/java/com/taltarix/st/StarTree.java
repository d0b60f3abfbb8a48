/*
 * Coordinates an interactive tree or graph display. It holds the data model, a RenderContext view
 * that places and draws links, a LayoutEngine loaded by name, an optional Painter for drawing and
 * hit testing, and an STClient that is asked to repaint and told about selection changes. Setters
 * that change layout or scale note the node nearest the center, reset the view and put that node
 * back, so the visible focus stays in place. Tree model events arrive through the
 * TreeModelListener methods and become view updates, animated when edit animation is on. One
 * Animator field holds the current animation, and many view operations finish it before acting.
 * The longer constructors can check a five-part license array before the tree is loaded a second
 * time.
 */
package com.taltarix.st;

import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;

public class StarTree implements TreeModelListener
{
   private static final String version = "STJ 3.0.0.23"; 
   private static final int scrambleRounds = 83;
   private static final long intRange = 0x80000000L;
   private static final long scrambleSeed = 239578295L;
   private static final int hashMultiplier = 31;
   private static final int VERSION = 3;
   private static final int PRODUCT_CODE = 19;
   private static final long magicValue = 1982736487L;
   private static final long publicExponent = 57103L;
   private static final long modulus = 2605769921L;
   private static final int fieldCount = 3;
   private static final int versionFlag = 1;
   private static final int byteShift = 8;
   private static final int maxSteps = 20;
   /**
    * Values for graphMode; when the model is a GraphDataModel, setTree picks GraphView,
    * MainParentGraphView or CrossLinkView from them.
    */
   public static final int GRAPH_MODE = 0;
   public static final int MAIN_PARENT_MODE = 1;
   public static final int CROSS_LINK_MODE = 2;
   /**
    * Layout style presets for setLayoutStyle, which accepts 0 to 5. Only CLIENT_DEFINED takes
    * orientation, fraction and direction from the layout setters; the other styles use fixed
    * values.
    */
   public static final int RADIAL = 0;
   public static final int TOP = 1;
   public static final int LEFT = 2;
   public static final int BOTTOM = 4;
   public static final int RIGHT = 3;
   public static final int CLIENT_DEFINED = 5;
   /**
    * Capitalized base name of the loaded layout; changeLayout compares against it to skip a
    * reload.
    */
   private String layoutName;
   /**
    * Replaced by the first line of pkg.txt in the static initializer.
    */
   static String packageName = "unknown";
   /**
    * Replaced by the second line of pkg.txt; the constructor loads this layout.
    */
   private static String defaultLayoutName = "Disc";
   /**
    * True when setTree built one of the graph views; setGraphMode rebuilds the view only in that
    * case.
    */
   private boolean usingGraphView;
   /**
    * Kept between 0 and 1 inclusive by its setter.
    */
   private double crossLinkVisibilityRadius = 0.5;
   private int graphMode = GRAPH_MODE;
   private int layoutStyle = -1;
   private double stretchFactor;
   private double layoutFraction;
   private double layoutOrientation;
   private boolean layoutClockwise;
   private TreeDataModel tree;
   
   private STClient client;
   /**
    * Link currently marked as a drop target; setDropHighlight unmarks it before marking another.
    */
   private Link dropHighlight;
   /**
    * Midpoint of width and height, recomputed by setSize; the ...ToCenter methods move things
    * here.
    */
   private Point center;
   private RenderContext view;
   private LayoutEngine layout;
   private int width = 25;
   private int height = 25;
   
   /**
    * The current animation, or null; it is cleared once a frame call finds it no longer running.
    */
   private Animator animation = null;
   private boolean useCustomLinkLength = false;
   private boolean animateEdits = true;
   
   /**
    * Selected items in order; getSelectedItem returns element 0, which setSelectedItem controls.
    */
   private Vector selectedNodes;
   private Vector spotlightedNodes;
   /**
    * Set by addLicense only after validation returns without throwing.
    */
   boolean licensed = false;
   private Painter painter;
   /**
    * Set when pkg.txt names the minimal package; setTree then skips the reflective graph model and
    * view lookups.
    */
   static boolean minimalMode = false;
   static boolean fullMode = true;

   static 
   {
      // pkg.txt names the package flavour and the default layout
      InputStream resource = StarTree.class.getResourceAsStream("pkg.txt");
      // Without the resource the defaults "unknown" and "Disc" remain and both mode flags keep
      // their initial values.
      if(resource != null)
      {
         BufferedReader reader = new BufferedReader(new InputStreamReader(resource));

         try
         {
            packageName = reader.readLine();
            defaultLayoutName = reader.readLine();
            // Only the minimal package turns on minimalMode; the two other named packages only
            // clear fullMode.
            if(StarTree.packageName.equals("stjmin"))
            {
               minimalMode = true;
               fullMode = false;
            }
            else if(StarTree.packageName.equals("stj4jdk11"))
            {
               fullMode = false;
            }
            else if(StarTree.packageName.equals("stj4swing111"))
            {
               fullMode = false;
            }
         }
         catch(IOException e)
         {
            // A read failure keeps whatever values were read before it.
            ;
         }
         finally
         {
            try
            {
               reader.close();
            }
            catch(IOException e)
            {
               ;
            }
         }
      }

   }

   // rotates left by 3 bits within 31 bits, then subtracts modulo 2^31
   private static final int mixStep(int value, long previous)
   {
      value = value << 3 & 2147483647 | value >>> 28;
      // Adding 2^31 before subtracting keeps the sum positive while value and previous lie in 0 to
      // 2^31 - 1, so the remainder stays in that range too.
      long shifted = 2147483648L + (long)value - previous;
      return (int)(shifted % 2147483648L);
   }

   /**
    * Runs rounds forward passes, then rounds backward passes, over the array in place. Within a
    * pass each element is mixed with the one just produced, and the first with the fixed seed, so
    * one entry's change spreads to every later entry of that pass.
    */
   private static final void scramble(int[] values, int rounds)
   {
      for(int round = rounds; round > 0; --round)
      {
         // Each pass restarts from the same seed, so successive passes differ only through the
         // array contents.
         long previous = 239578295L;

         for(int index = 0; index < values.length; ++index)
         {
            values[index] = mixStep(values[index], previous);
            previous = (long)values[index];
         }
      }

      // Backward passes carry changes toward the front; after one pass in each direction every
      // element depends on every other.
      for(int round = rounds; round > 0; --round)
      {
         long previous = 239578295L;

         for(int index = values.length - 1; index >= 0; --index)
         {
            values[index] = mixStep(values[index], previous);
            previous = (long)values[index];
         }
      }
   }

   /**
    * Two nulls compare equal; a single null, a length mismatch or any differing byte gives false.
    */
   private static boolean bytesEqual(byte[] first, byte[] second)
   {
      if(first == null && second == null)
      {
         return true;
      }
      else if(first != null && second != null)
      {
         if(first.length != second.length)
         {
            return false;
         }
         else
         {
            for(int index = 0; index < first.length; ++index)
            {
               if(first[index] != second[index])
               {
                  return false;
               }
            }

            return true;
         }
      }
      else
      {
         return false;
      }
   }

   /**
    * True only when the first four bytes are all 255; the caller treats such a licensed address as
    * valid on any machine. Needs at least four bytes.
    */
   private static boolean isBroadcastAddress(byte[] address)
   {
      for(int index = 0; index < 4; ++index)
      {
         if((address[index] & 255) != 255)
         {
            return false;
         }
      }

      return true;
   }

   // has no effect outside this method
   private static void ensureNonNegative(long value)
   {
      if(value < 0L)
      {
         value = -value;
      }

   }

   /**
    * Square-and-multiply over the exponent's bits, lowest first, folding the running power into
    * result for each set bit. Example with base 3, exponent 5 (binary 101), mod 7: result becomes
    * 3, the power squares to 2 then 4, and the last bit gives 3*4 mod 7 = 5, matching 243 mod 7.
    */
   private static long modPow(long base, long exponent, long mod)
   {
      long power = base;
      long result = 1L;

      for(long remaining = exponent; remaining != 0L; remaining >>>= 1)
      {
         if((remaining & 1L) != 0L)
         {
            result = result * power % mod;
         }

         power = power * power % mod;
      }

      ensureNonNegative(base);
      return result;
   }

   /**
    * Maps '0'-'9' to 0-9, 'A'-'Z' to 10-35, 'a'-'z' to 36-61, '*' to 62 and '#' to 63; any other
    * character yields 0. For example, 'B' gives 11 and 'c' gives 38.
    */
   private static int decodeBase64Digit(char digit)
   {
      if(digit >= 48 && digit <= 57)
      {
         return digit - 48;
      }
      else if(digit >= 65 && digit <= 90)
      {
         return digit - 65 + 10;
      }
      else if(digit >= 97 && digit <= 122)
      {
         return digit - 97 + 26 + 10;
      }
      else if(digit == 42)
      {
         return 62;
      }
      else if(digit == 35)
      {
         return 63;
      }
      else
      {
         return 0;
      }
   }

   /**
    * Upper-cases the host, so case does not matter, and packs its characters at 7 bits each into a
    * long. Each outer pass reduces the remaining count by 9 and reads up to nine characters
    * starting at index 0. The remainder and mask put the result in the same range as the host
    * field that verifyLicense masks out of key[1], and the mask also clears any sign from the
    * remainder.
    */
   private static long encodeKey(String host)
   {
      long key = 0L;
      String upper = host.toUpperCase();

      for(int length = upper.length(); length > 0; length -= 9)
      {
         for(int index = 0; index < length && index < 9; ++index)
         {
            key = (key << 7) + (long)(127 & upper.charAt(index));
         }
      }

      return key % 1073740627L & 1073741823L;
   }

   /**
    * Same recurrence as String.hashCode, with int overflow wrapping: "AB" gives 65*31 + 66 = 2081.
    */
   private static int stringHash(String text)
   {
      int hash = 0;
      int length = text.length();

      for(int index = 0; index < length; ++index)
      {
         hash = hash * 31 + text.charAt(index);
      }

      return hash;
   }

   /**
    * Low eight bits of that hash, 0 to 255: "AB" gives 2081 & 255 = 33.
    */
   private static int hashByte(String text)
   {
      return stringHash(text) & 255;
   }

   /**
    * Hashes the upper-cased name, so licensee matching ignores case; the remainder is negative for
    * a negative hash, and the mask brings the result into 0 to 32767.
    */
   private static int nameHash(String name)
   {
      int hash = stringHash(name.toUpperCase());
      return (int)((long)hash % 32703L & 32767L);
   }

   // key[0] holds name hash, expiry date, product, version, client hash and host flags; key[1] the host
   private void verifyLicense(long[] key, String licensee, String client, String host, Applet applet) throws STLicenseException
   {
      // Compared with nameHash of the full licensee string, including any key text that
      // validateLicense moved in front of it.
      int nameCheck = (int)((key[0] & 9223090561878065152L) >>> 48);
      if(nameHash(licensee) != nameCheck)
      {
         throw new STLicenseException("Invalid license: licensee name is invalid.");
      }
      else
      {
         // Holds month-1, day-1 and year-1990 in 4, 5 and 7 bits as parseLicense builds them, and
         // the shifts by 12 and 7 undo that packing.
         int expiry = (int)((key[0] & 281470681743360L) >>> 32);
         // Example: 3/15/2005 is stored as 2, 14 and 15, so the calendar below gets year 2005,
         // month index 2, which is March because Calendar months start at 0, and day 15.
         int[] dateParts = new int[]{(expiry & '\uf000') >>> 12, (expiry & 3968) >>> 7, expiry & 127};
         // A stored year of 0, from a year of 1990 or earlier or a missing year, disables the
         // expiry check.
         if(dateParts[2] != 0)
         {
            Calendar now = new GregorianCalendar();
            Calendar expiryDate = new GregorianCalendar((dateParts[2] + 1990), dateParts[0], dateParts[1] + 1);
            if(now.after(expiryDate))
            {
               throw new STLicenseException(new StringBuffer().append("License expired as of ").append(expiryDate.getTime()).toString());
            }
         }
         else if(dateParts[2] == 0)
         {
            ;
         }

         // The product field must equal 19, which parseLicense also packs. The version must be at
         // least 3, so licenses for later versions pass.
         int product = (int)((key[0] & 2145386496L) >>> 21);
         if(product != 19)
         {
            throw new STLicenseException("Invalid license: not licensed for Star Tree for Java.");
         }
         else
         {
            int licensedVersion = (int)((key[0] & 2096128L) >>> 11);
            if(licensedVersion < 3)
            {
               throw new STLicenseException("Invalid license: not licensed for version 3.");
            }
            else
            {
               // The bits above bit 2 must equal hashByte(client). Bit 2 marks a numeric host, and
               // bits 0 and 1 carry the top two bits of the licensed address.
               int flags = (int)(key[0] & 2047L);
               if(hashByte(client) != flags >>> 3)
               {
                  throw new STLicenseException("Invalid license: client string is invalid.");
               }
               else
               {
                  long hostKey = key[1] & 1073741823L;
                  // bit 2 set: the host is a numeric IP address
                  if((flags & 4) > 1)
                  {
                     // Rebuilds the 32-bit address from the 30 bits in key[1] plus the two carried
                     // in flags.
                     long address = hostKey | (long)(flags & 3) << 30;
                     byte[] licensedBytes = new byte[4];

                     for(int index = 0; index < 4; address >>>= 8)
                     {
                        licensedBytes[3 - index] = (byte)(address & 255L);
                        ++index;
                     }

                     // An all-255 address licenses every machine and skips the remaining host
                     // checks.
                     if(isBroadcastAddress(licensedBytes))
                     {
                        return;
                     }

                     boolean loopback = licensedBytes[0] == 127 && licensedBytes[1] == 0 && licensedBytes[2] == 0 && licensedBytes[3] == 1;
                     InetAddress inetAddress = null;

                     try
                     {
                        inetAddress = InetAddress.getLocalHost();
                     }
                     catch(UnknownHostException e)
                     {
                        ;
                     }

                     byte[] localBytes = null;
                     if(inetAddress != null)
                     {
                        localBytes = inetAddress.getAddress();
                     }

                     // With an applet, its code base host is resolved and compared instead of the
                     // local machine.
                     byte[] appletBytes = null;
                     if(applet != null)
                     {
                        String codeBaseHost = applet.getCodeBase().getHost();
                        if(codeBaseHost != null && codeBaseHost.length() != 0)
                        {
                           try
                           {
                              inetAddress = InetAddress.getByName(codeBaseHost);
                           }
                           catch(UnknownHostException e)
                           {
                              ;
                           }
                        }

                        if(inetAddress != null)
                        {
                           appletBytes = inetAddress.getAddress();
                        }
                     }
                     else if(!loopback && localBytes != null && !bytesEqual(localBytes, licensedBytes))
                     {
                        throw new STLicenseException("Invalid license for running on this machine.");
                     }

                     // A loopback license used by an applet requires the applet to come from this
                     // machine's own address.
                     if(loopback && localBytes != null && appletBytes != null && !bytesEqual(localBytes, appletBytes))
                     {
                        throw new STLicenseException("Invalid license for running as a remote applet.");
                     }
                     else if(!loopback && appletBytes != null && !bytesEqual(appletBytes, licensedBytes))
                     {
                        throw new STLicenseException("Invalid license for running as an applet from that address.");
                     }
                  }
                  else
                  {
                     // Named hosts compare through encodeKey, so case is ignored. Such a license
                     // also needs an applet whose code base host equals the name, ignoring case.
                     long encodedHost = encodeKey(host);
                     if(encodedHost != hostKey)
                     {
                        throw new STLicenseException("Invalid license: key not valid for specified host.");
                     }
                     else if(applet == null)
                     {
                        throw new STLicenseException("Invalid for running on this machine.");
                     }
                     else if(!applet.getCodeBase().getHost().equalsIgnoreCase(host))
                     {
                        throw new STLicenseException("Invalid license for running as an applet from that host.");
                     }
                  }

               }
            }
         }
      }
   }

   /**
    * Packs the plain license parts into fields[0] and fields[1] in the layout verifyLicense reads,
    * and decodes the key characters into fields[2] and fields[3]. A null part stops the work early
    * and returns what has been built, with zeros after it.
    */
   private static long[] parseLicense(String licensee, String expiry, String key, String client, String host)
   {
      // Example: with a 20-character key, 17 characters stay and the last three are put in front
      // of the licensee.
      if(key != null && key.length() > 16)
      {
         licensee = new StringBuffer().append(key.substring(17)).append(licensee).toString();
         key = key.substring(0, 17);
      }

      long[] fields = new long[]{0L, 0L, 0L, 0L};
      if(licensee == null)
      {
         return fields;
      }

      // Later parts are added by shifting left, so the name hash ends up above bit 48, the expiry
      // at bits 32 to 47, product at 21 to 30, version at 11 to 20 and the flags at 0 to 10.
      fields[0] = (long)nameHash(licensee);
      if(expiry == null)
      {
         return fields;
      }

      String remaining = expiry;
      int[] dateParts = new int[3];

      // month/day/year, packed into 4, 5 and 7 bits
      for(int part = 0; part < 3; ++part)
      {
         long value = 0L;
         // Splits at '/'. A missing separator takes the rest of the string, and a part that fails
         // to parse counts as 0.
         int separator = remaining.indexOf(47);
         int length = remaining.length();
         if(separator == -1)
         {
            separator = length;
         }

         try
         {
            value = (long)(new Integer(remaining.substring(0, separator))).intValue();
         }
         catch(NumberFormatException e)
         {
            ;
         }

         dateParts[part] = (int)value;
         long encoded;
         // The year is stored as an offset from 1990, floored at 0. Month and day are stored minus
         // one, so a 0 becomes -1 and is masked to all ones.
         if(part == 2)
         {
            encoded = Math.max(1990L, value) - 1990L;
         }
         else
         {
            encoded = value - 1L;
         }

         // Moves past the separator, or to the end when there is none, so later parts parse as
         // empty strings and become 0.
         remaining = remaining.substring(separator == length?length:separator + 1);
         int bits;
         if(part == 0)
         {
            bits = 4;
         }
         else if(part == 1)
         {
            bits = 5;
         }
         else
         {
            bits = 7;
         }

         // Anything wider than the field is cut off: month 17 is stored as 16 & 15 = 0.
         fields[0] = (fields[0] << bits) + (encoded & (long)((1 << bits) - 1));
      }

      // One spare bit, then the 10-bit product and version fields.
      fields[0] <<= 1;
      int fieldBits = 10;
      int fieldMask = (1 << fieldBits) - 1;
      fields[0] = (fields[0] << fieldBits) + (long)(fieldMask & 19);
      fields[0] = (fields[0] << fieldBits) + (long)(fieldMask & 3);
      if(client == null)
      {
         return fields;
      }

      try
      {
         (new Long(client)).longValue();
      }
      catch(NumberFormatException e)
      {
         ;
      }

      // The client contributes only its 8-bit hash.
      fields[0] = (fields[0] << 8) + (long)hashByte(client);
      if(host == null)
      {
         return fields;
      }

      String hostRest = host;
      // A host that starts with a digit is read as a dotted IPv4 address; any other host goes
      // through encodeKey.
      char first = hostRest.charAt(0);
      if(first >= 48 && first <= 57)
      {
         for(int octet = 0; octet < 4; ++octet)
         {
            long value = 0L;
            int separator = hostRest.indexOf(46);
            int length = hostRest.length();
            if(separator == -1)
            {
               separator = length;
            }

            try
            {
               value = (long)(new Integer(hostRest.substring(0, separator))).intValue();
            }
            catch(NumberFormatException e)
            {
               ;
            }

            hostRest = hostRest.substring(separator == length?length:separator + 1);
            fields[1] = (fields[1] << 8) + (255L & value);
         }

         // Sets the numeric-host bit, moves the address's top two bits into fields[0] and keeps
         // the low 30 bits in fields[1], the split that verifyLicense reverses.
         fields[0] = fields[0] << 1 | 1L;
         fields[0] = (fields[0] << 2) + ((fields[1] & 3221225472L) >>> 30);
         fields[1] &= 1073741823L;
      }
      else
      {
         long encodedHost = encodeKey(host);
         fields[1] = encodedHost;
         // Named host: the flag bit and the two address bits stay zero.
         fields[0] <<= 1;
         fields[0] <<= 2;
      }

      if(key == null)
      {
         return fields;
      }

      int keyLength = key.length();
      for(int index = 0; index < keyLength; ++index)
      {
         char digit = key.charAt(index);
         long digitValue = (long)decodeBase64Digit(digit);
         byte target;
         // The first 11 key characters accumulate in fields[2] and the rest in fields[3], at 6
         // bits each, most significant first; "1A" gives 1*64 + 10 = 74.
         if(index < 11)
         {
            target = 2;
         }
         else
         {
            target = 3;
         }

         fields[target] = (fields[target] << 6) + (digitValue & 63L);
      }

      return fields;
   }

   /**
    * Splits key[0] into its low and high 32-bit halves and takes the low 32 bits of key[1]. Each
    * of the three is XORed with a fixed mask and raised to a fixed power modulo a fixed modulus,
    * and scramble then runs over the results. The first two results are rejoined as a long's low
    * and high halves, and the third is returned alone.
    */
   private static long[] unscrambleKey(long[] key)
   {
      long low = key[0] & 4294967295L;
      long high = key[0] >>> 32;
      long extra = key[1] & 4294967295L;
      int[] parts = new int[3];
      long mask = 1982736487L;
      long exponent = 57103L;
      long mod = 2605769921L;
      parts[0] = (int)modPow(low ^ mask, exponent, mod);
      parts[1] = (int)modPow(high ^ mask, exponent, mod);
      parts[2] = (int)modPow(extra ^ mask, exponent, mod);
      scramble(parts, 83);
      long[] result = new long[]{(long)parts[0] + ((long)parts[1] << 32), (long)parts[2]};
      return result;
   }

   /**
    * Expects exactly five entries: licensee, client, key, expiry and host at indexes 0 to 4; any
    * other shape throws. The key digits are decoded by parseLicense, passed through unscrambleKey
    * and then checked field by field in verifyLicense, whose exception propagates.
    */
   private void validateLicense(String[] license, Applet applet) throws STLicenseException
   {
      byte clientIndex = 1;
      byte keyIndex = 2;
      byte expiryIndex = 3;
      byte hostIndex = 4;
      if(license == null || license.length != 5)
      {
         throw new STLicenseException("Missing or malformed license information.");
      }
      else
      {
         String licensee = license[0];
         String client = license[clientIndex];
         String host = license[hostIndex];
         String rawKey = license[keyIndex];
         String key = rawKey;
         long[] fields;
         // characters beyond the 17th belong to the licensee name
         if(key != null && key.length() > 16)
         {
            licensee = new StringBuffer().append(key.substring(17)).append(licensee).toString();
            key = key.substring(0, 17);
         }

         fields = parseLicense(licensee, license[expiryIndex], key, client, host);
         if(fields != null && fields.length == 4)
         {
            long[] decoded = new long[]{fields[2], fields[3]};
            decoded = unscrambleKey(decoded);
            this.verifyLicense(decoded, licensee, client, host, applet);
         }
         else
         {
            throw new STLicenseException("Malformed license information.");
         }
      }
   }

   /**
    * Each setter recenters or rebuilds just as it does when called alone; setGraphMode reloads the
    * tree when a graph view is in use.
    */
   public void resetProperties()
   {
      this.setStretchFactor(1.0);
      this.setLayoutFraction(1.0);
      this.setLayoutOrientation(0.0);
      this.setLayoutClockwise(true);
      this.setLayoutStyle(RADIAL);
      this.setGraphMode(GRAPH_MODE);
      this.setCrossLinkVisibilityRadius(0.5);
   }

   /**
    * Without a painter nothing counts as visible.
    */
   public boolean isVisible(Link link)
   {
      return this.painter == null?false:this.painter.isVisible(link);
   }

   public void setCrossLinkVisibilityRadius(double radius)
   {
      // An out-of-range radius throws and changes nothing; a valid one updates the field and the
      // view together.
      if(radius >= 0.0D && radius <= 1.0D)
      {
         this.crossLinkVisibilityRadius = radius;
         this.view.setCrossLinkVisibilityRadius(radius);
      }
      else
      {
         throw new IllegalArgumentException("Invalid cross link visibility radius.");
      }
   }

   public double getCrossLinkVisibilityRadius()
   {
      return this.crossLinkVisibilityRadius;
   }

   /**
    * The view class depends on the mode and is chosen only in setTree, so a change is applied by
    * reloading the same model. For non-graph models the value is only stored for later.
    */
   public void setGraphMode(int mode)
   {
      if(mode >= GRAPH_MODE && mode <= CROSS_LINK_MODE)
      {
         this.graphMode = mode;
         if(this.usingGraphView)
         {
            this.setTree(this.tree);
         }

      }
      else
      {
         throw new IllegalArgumentException("Unknown graph display mode.");
      }
   }

   public int getGraphMode()
   {
      return this.graphMode;
   }

   public double distanceBetweenNodes(Link first, Link second)
   {
      return this.view.getLinkDistance(first, second);
   }

   public double distanceFromCenter(Link link)
   {
      return this.view.getDistanceFromCenter(link);
   }

   /**
    * One step per 0.1 of distance, clamped to 1 to 20, with NaN giving 8: 0.35 gives 3, 5.0 gives
    * 20, and 0 or a negative distance gives 1.
    */
   public int estimateSteps(double distance)
   {
      double steps = distance / 0.1D;
      if(Double.isNaN(steps))
      {
         steps = 8.0D;
      }

      if(steps > maxSteps)
      {
         steps = maxSteps;
      }

      if(steps < 1.0D)
      {
         steps = 1.0D;
      }

      return (int)steps;
   }

   public double getScale(Link link)
   {
      return this.view.getNodeSize(link);
   }

   public void setAnimateEdits(boolean animate)
   {
      this.animateEdits = animate;
   }

   public boolean isAnimateEdits()
   {
      return this.animateEdits;
   }

   /**
    * The hit-test and text-area queries return null when no painter is set.
    */
   public Link hitTestNode(Link link, int x, int y, boolean[] hits)
   {
      return this.painter == null?null:this.painter.hitTestNode(link, x, y, hits);
   }

   public Link hitTest(int x, int y)
   {
      return this.painter == null?null:this.painter.hitTest(x, y);
   }

   public Rectangle getNodeTextArea(Link link)
   {
      return this.painter == null?null:this.painter.getNodeTextArea(link);
   }

   public int getHeight()
   {
      return this.height;
   }

   public int getWidth()
   {
      return this.width;
   }

   /**
    * A path of length one means the root's structure changed, so the whole view is rebuilt from
    * the current model; deeper changes go to view.refreshParent.
    */
   public void treeStructureChanged(TreeModelEvent event)
   {
      if((event.getPath()).length == 1)
      {
         this.setTree(this.tree);
      }
      else
      {
         this.view.refreshParent(event);
      }

      if(this.client != null)
      {
         this.client.drawMe();
      }

   }

   /**
    * Finishes any running animation before applying the removal, so the view starts from settled
    * positions. With edit animation on, the view's removal animator becomes the current animation;
    * otherwise the change is applied at once and the client repaints.
    */
   public void treeNodesRemoved(TreeModelEvent event)
   {
      this.startAnimation(null);
      if(this.animateEdits)
      {
         this.startAnimation(this.view.removeNodes(event));
      }
      else
      {
         this.view.onNodesRemoved(event);
         if(this.client != null)
         {
            this.client.drawMe();
         }
      }

   }

   /**
    * Follows the same pattern as treeNodesRemoved, for inserted nodes.
    */
   public void treeNodesInserted(TreeModelEvent event)
   {
      this.startAnimation(null);
      if(this.animateEdits)
      {
         this.startAnimation(this.view.insertNodes(event));
      }
      else
      {
         this.view.onNodesInserted(event);
         if(this.client != null)
         {
            this.client.drawMe();
         }
      }

   }

   /**
    * Unlike insert and remove, this asks the client for no repaint.
    */
   public void treeNodesChanged(TreeModelEvent event)
   {
      this.startAnimation(null);
      this.view.updateLinkLengths(event);
   }

   /**
    * Returns the frame count from startAnimation, or 0 when the view gives no running fade.
    */
   public int animateExpand(Link link, int steps)
   {
      return this.startAnimation(this.view.startFade(link, true, steps));
   }

   public int animateCollapse(Link link, int steps)
   {
      return this.startAnimation(this.view.startFade(link, false, steps));
   }

   public long getTotalNodes()
   {
      return this.view.getNodeCount();
   }

   /**
    * Finishes the running animation first; returns whatever the view's painting call returns.
    */
   public int paintPointToPoint(int fromX, int fromY, int toX, int toY, Graphics graphics, int timeLimit)
   {
      this.startAnimation(null);
      return this.view.paintPointToPoint(fromX, fromY, toX, toY, this.painter, graphics, timeLimit);
   }

   /**
    * Uses the center kept by setSize.
    */
   public void movePointToCenter(int x, int y)
   {
      this.movePointToPoint(x, y, this.center.x, this.center.y);
   }

   public void movePointToPoint(int fromX, int fromY, int toX, int toY)
   {
      this.startAnimation(null);
      this.view.movePointToPoint(fromX, fromY, toX, toY);
   }

   public int paintNodeToPoint(Link link, int x, int y, Graphics graphics, int timeLimit)
   {
      this.startAnimation(null);
      return this.view.paintLinkAt(link, x, y, this.painter, graphics, timeLimit);
   }

   public void moveNodeToPoint(Link link, int x, int y)
   {
      this.startAnimation(null);
      this.view.moveLinkTo(link, x, y);
   }

   public void moveNodeToCenter(Link link)
   {
      this.moveNodeToPoint(link, this.center.x, this.center.y);
   }

   /**
    * No range check; the scale goes to the view, and recenterView keeps the node nearest the
    * center where it was.
    */
   public void setStretchFactor(double factor)
   {
      this.stretchFactor = factor;
      this.view.setScale(factor);
      this.recenterView();
   }

   public double getStretchFactor()
   {
      return this.stretchFactor;
   }

   /**
    * Works out the added and removed arrays first, then updates highlights and the selection, then
    * reports both arrays, either of which may be null, to the client. Exclusive selection drops
    * every other item; exclusive deselection clears everything, the item included. Example: with
    * {A, B} selected, setSelected(B, true, true) removes A and reports added null, removed {A}.
    */
   public void setSelected(Object item, boolean selected, boolean exclusive)
   {
      int size = this.selectedNodes.size();
      boolean wasSelected = this.selectedNodes.contains(item);
      Object[] added = null;
      Object[] removed = null;
      int count = size;
      // count ends up as the number of other selected items, which is the length of the removed
      // array.
      if(selected)
      {
         if(wasSelected)
         {
            --count;
         }
         else
         {
            added = new Object[]{item};
         }

         if(exclusive)
         {
            removed = new Object[count];
            int next = 0;
            int index = 0;

            while(index < size)
            {
               Object other = this.selectedNodes.elementAt(index);
               if(!item.equals(other))
               {
                  removed[next++] = other;
               }

               ++index;
            }
         }
      }
      else if(exclusive)
      {
         removed = new Object[count];
         this.selectedNodes.copyInto(removed);
      }
      else if(wasSelected)
      {
         removed = new Object[]{item};
      }

      // Both exclusive branches above allocate removed, so it is not null here.
      if(exclusive)
      {
         int index = 0;

         while(index < removed.length)
         {
            Object other = removed[index];
            this.view.unhighlight(other);
            this.selectedNodes.removeElement(other);
            ++index;
         }
      }

      if(selected && !wasSelected)
      {
         this.view.highlight(item);
         this.selectedNodes.addElement(item);
      }

      // Non-exclusive deselect; the exclusive case was handled above.
      if(!selected && wasSelected && !exclusive)
      {
         this.view.unhighlight(item);
         this.selectedNodes.removeElement(item);
      }

      // The client is told even when nothing changed, with both arrays null.
      if(this.client != null)
      {
         this.client.selectionChanged(added, removed);
      }

   }

   /**
    * Does nothing, and notifies no one, when the selection is already empty.
    */
   public void clearSelection()
   {
      int size = this.selectedNodes.size();
      if(size == 0)
      {
         return;
      }
      else
      {
         Object[] removed = new Object[size];

         for(int index = 0; index < size; ++index)
         {
            Object item = this.selectedNodes.elementAt(index);
            this.view.unhighlight(item);
            removed[index] = item;
         }

         this.selectedNodes.removeAllElements();
         if(this.client != null)
         {
            this.client.selectionChanged(null, removed);
         }

      }
   }

   /**
    * Replaces the selection with the enumerated items. Items already selected are moved from
    * selectedNodes into kept, so what remains in selectedNodes is exactly what must be deselected.
    * The new order is the newly added items, then the kept ones: {A, B} with nodes B, C ends as
    * {C, B} and reports added {C}, removed {A}.
    */
   public void setSelectedNodes(Enumeration nodes)
   {
      Vector added = new Vector();
      Vector kept = new Vector();

      while(nodes.hasMoreElements())
      {
         Object item = nodes.nextElement();
         if(!this.selectedNodes.contains(item))
         {
            added.addElement(item);
            this.view.highlight(item);
         }
         else
         {
            this.selectedNodes.removeElement(item);
            kept.addElement(item);
         }
      }

      Object[] addedItems = null;
      Object[] removedItems = null;
      int removedCount = this.selectedNodes.size();
      int index;
      if(removedCount > 0)
      {
         removedItems = new Object[removedCount];
         this.selectedNodes.copyInto(removedItems);

         for(index = 0; index < removedCount; ++index)
         {
            Object item = this.selectedNodes.elementAt(index);
            this.view.unhighlight(item);
         }
      }

      this.selectedNodes.removeAllElements();
      int addedCount = added.size();
      if(addedCount > 0)
      {
         addedItems = new Object[addedCount];
         added.copyInto(addedItems);

         for(index = 0; index < addedCount; ++index)
         {
            this.selectedNodes.addElement(addedItems[index]);
         }
      }

      int keptCount = kept.size();

      for(index = 0; index < keptCount; ++index)
      {
         this.selectedNodes.addElement(kept.elementAt(index));
      }

      if(this.client != null)
      {
         this.client.selectionChanged(addedItems, removedItems);
      }

   }

   /**
    * Selects the item non-exclusively if needed, which notifies the client, then moves it to the
    * front for getSelectedItem; the reordering itself is not reported.
    */
   public void setSelectedItem(Object item)
   {
      if(!this.isSelected(item))
      {
         this.setSelected(item, true);
      }

      this.selectedNodes.removeElement(item);
      this.selectedNodes.insertElementAt(item, 0);
   }

   public Object getSelectedItem()
   {
      return this.selectedNodes.isEmpty()?null:this.selectedNodes.elementAt(0);
   }

   public Enumeration getSelectedNodes()
   {
      return this.selectedNodes.elements();
   }

   /**
    * Spotlights are a set separate from the selection, and changes to them are not reported to the
    * client.
    */
   public Enumeration getSpotlightedNodes()
   {
      return this.spotlightedNodes.elements();
   }

   public void clearSpotlights()
   {
      int size = this.spotlightedNodes.size();

      for(int index = 0; index < size; ++index)
      {
         Object item = this.spotlightedNodes.elementAt(index);
         this.view.unspotlight(item);
      }

      this.spotlightedNodes.removeAllElements();
   }

   public boolean isSpotlighted(Object item)
   {
      return this.spotlightedNodes.contains(item);
   }

   public void removeSpotlight(Object item)
   {
      if(this.isSpotlighted(item))
      {
         this.spotlightedNodes.removeElement(item);
         this.view.unspotlight(item);
      }

   }

   /**
    * Adding an item twice has no effect, so the view spotlights each item once.
    */
   public void addSpotlight(Object item)
   {
      if(!this.isSpotlighted(item))
      {
         this.spotlightedNodes.addElement(item);
         this.view.spotlight(item);
      }

   }

   public void setSelected(Object item, boolean selected)
   {
      this.setSelected(item, selected, false);
   }

   public boolean isSelected(Object item)
   {
      return this.selectedNodes.contains(item);
   }

   /**
    * Orientation is in degrees and reaches the layout only under CLIENT_DEFINED. It is subtracted
    * from -90 and converted to radians, so 0 gives -pi/2 (the RADIAL angle) and 90 gives -pi.
    */
   public void setLayoutOrientation(double orientation)
   {
      this.layoutOrientation = orientation;
      if(this.layoutStyle == CLIENT_DEFINED)
      {
         this.layout.setOrientation((-90.0D - orientation) / 180.0D * Math.PI);
         this.recenterView();
      }

   }

   public double getLayoutOrientation()
   {
      return this.layoutOrientation;
   }

   /**
    * Each preset sets an angle in radians, a fraction and a direction on the layout; the four side
    * styles use fraction 0.3. CLIENT_DEFINED uses the stored fraction, orientation and clockwise
    * values.
    */
   public void setLayoutStyle(int style)
   {
      if(style >= RADIAL && style <= CLIENT_DEFINED)
      {
         this.layoutStyle = style;
         double fraction = 1.0D;
         double angle = 0.0D;
         boolean clockwise = true;
         switch(style)
         {
         case TOP:
            fraction = 0.3D;
            angle = 1.5707963267948966D;
            clockwise = false;
            break;
         case LEFT:
            fraction = 0.3D;
            angle = Math.PI;
            clockwise = false;
            break;
         case RIGHT:
            fraction = 0.3D;
            angle = 0.0D;
            clockwise = true;
            break;
         case BOTTOM:
            fraction = 0.3D;
            angle = -1.5707963267948966D;
            clockwise = true;
            break;
         case RADIAL:
            fraction = 1.0D;
            angle = -1.5707963267948966D;
            clockwise = true;
            break;
         case CLIENT_DEFINED:
            fraction = this.layoutFraction;
            angle = (-90.0D - this.layoutOrientation) / 180.0D * Math.PI;
            clockwise = this.layoutClockwise;
         }

         this.layout.setOrientation(angle);
         this.layout.setFraction(fraction);
         this.layout.setClockwise(clockwise);
         // loadLayout calls this during construction before any view exists, so recentering waits
         // until there is a view.
         if(this.view != null)
         {
            this.recenterView();
         }

      }
      else
      {
         // Out-of-range styles throw Error rather than IllegalArgumentException.
         throw new Error("No such layoutStyle (" + style + ").");
      }
   }

   public int getLayoutStyle()
   {
      return this.layoutStyle;
   }

   /**
    * The comparison is case-sensitive against the capitalized stored name, so "disc" reloads even
    * when "Disc" is loaded. After a load the view receives the new engine, is reset, and the root
    * returns to the center.
    */
   void changeLayout(String name)
   {
      if(name.equals(this.layoutName))
      {
      }
      else
      {
         this.loadLayout(name);
         this.view.setLayout(this.layout);
         this.view.reset();
         this.moveHome();
      }
   }

   // loads the layout class named "<name>Math" from this package
   private void loadLayout(String name)
   {
      // Lowercases the name, then capitalizes its first letter: "DISC" and "disc" both become
      // "Disc" and load DiscMath.
      char[] letters = name.toLowerCase().toCharArray();
      letters[0] = Character.toUpperCase(letters[0]);
      String baseName = new String(letters);
      String className = baseName + "Math";
      Class layoutClass = null;

      try
      {
         layoutClass = Class.forName("com.taltarix.st." + className);
      }
      catch(ClassNotFoundException e)
      {
         // An unknown class becomes IllegalArgumentException; instantiation failures are ignored,
         // leaving this.layout as it was.
         throw new IllegalArgumentException("No such layout mode.");
      }

      try
      {
         this.layout = (LayoutEngine)layoutClass.newInstance();
      }
      catch(InstantiationException e)
      {
         ;
      }
      catch(IllegalAccessException e)
      {
         ;
      }

      // Reapplies the current style, scale and size to the new engine; layoutName is set last.
      this.setLayoutStyle(this.layoutStyle);
      this.layout.setScale(this.stretchFactor);
      this.layout.setSize(this.width, this.height);
      this.layoutName = baseName;
   }

   String getLayoutName()
   {
      return this.layoutName;
   }

   public void setLayoutFraction(double fraction)
   {
      this.layoutFraction = fraction;
      if(this.layoutStyle == CLIENT_DEFINED)
      {
         this.layout.setFraction(fraction);
         this.recenterView();
      }

   }

   public double getLayoutFraction()
   {
      return this.layoutFraction;
   }

   public void setLayoutClockwise(boolean clockwise)
   {
      this.layoutClockwise = clockwise;
      if(this.layoutStyle == CLIENT_DEFINED)
      {
         this.layout.setClockwise(this.layoutClockwise);
         this.recenterView();
      }

   }

   public boolean isLayoutClockwise()
   {
      return this.layoutClockwise;
   }

   public void setUseCustomLinkLength(boolean useCustom)
   {
      if(this.useCustomLinkLength != useCustom)
      {
         this.useCustomLinkLength = useCustom;
         this.recenterView();
      }

   }

   public boolean isUseCustomLinkLength()
   {
      return this.useCustomLinkLength;
   }

   /**
    * Remembers the node nearest the center and its screen point, resets the view, then moves that
    * node back to the same point; the move also finishes any running animation.
    */
   private void recenterView()
   {
      Point position = new Point();
      Link node = this.getViewPosition(position);
      this.view.reset();
      this.moveNodeToPoint(node, position.x, position.y);
   }

   public void remapTree()
   {
      this.view.moveRootToCenter();
   }

   /**
    * After expanding or collapsing, the root is moved back to the center.
    */
   public void setExpanded(Link link, boolean expanded)
   {
      if(expanded)
      {
         this.view.expandLink(link);
      }
      else
      {
         this.view.collapseLink(link);
      }

      this.view.moveRootToCenter();
   }

   public boolean isExpanded(Link link)
   {
      return this.view.isExpanded(link);
   }

   /**
    * Passing null only clears the old mark.
    */
   public void setDropHighlight(Link link)
   {
      if(this.dropHighlight != null)
      {
         this.view.unmarkLink(this.dropHighlight);
      }

      if(link != null)
      {
         this.view.markLink(link);
      }

      this.dropHighlight = link;
   }

   public Link getDropHighlight()
   {
      return this.dropHighlight;
   }

   /**
    * Stretch goes first because setStretchFactor recenters; the move afterwards then places the
    * link at (x, y).
    */
   public void setView(Link link, int x, int y, double stretch)
   {
      this.setStretchFactor(stretch);
      this.moveNodeToPoint(link, x, y);
   }

   /**
    * Fills position with the nearest node's point and returns that node; recenterView depends on
    * this pair.
    */
   public Link getViewPosition(Point position)
   {
      Link node = this.getNearestNode(this.center.x, this.center.y);
      this.getNodePosition(node, position);
      return node;
   }

   public static String getVersion()
   {
      return version;
   }

   public boolean ensureVisible(Link link)
   {
      return this.view.placeLink(link);
   }

   public boolean getNodePosition(Link link, Point position)
   {
      return this.view.isPointOnLink(link, position);
   }

   public boolean getNodeArea(Link link, Rectangle area)
   {
      return this.view.fillLinkBounds(link, area);
   }

   public Link getNearestNode(int x, int y)
   {
      return this.view.getLinkAt(x, y);
   }

   public void moveHome()
   {
      this.moveNodeToCenter(this.tree.getLink(this.tree.getRoot()));
   }

   /**
    * Detaches from the old model, discards any animation without finishing it, and clears the drop
    * highlight when a view exists. A null model becomes StdGraphDataModel when that class loads
    * and minimalMode is off, and otherwise MinTreeDataModel. A GraphDataModel gets a view chosen
    * by graphMode; a lookup failure, a non-graph model or minimalMode falls back to a plain
    * RenderContext.
    */
   public void setTree(TreeDataModel model)
   {
      TreeModel previous = this.tree;
      if(previous != null)
      {
         this.animation = null;
         if(this.view != null)
         {
            this.setDropHighlight(null);
         }

         previous.removeTreeModelListener(this);
      }

      if(model == null && !minimalMode)
      {
         try
         {
            model = (TreeDataModel)Class.forName("com.taltarix.st.StdGraphDataModel").newInstance();
         }
         catch(ClassNotFoundException e)
         {
            ;
         }
         catch(InstantiationException e)
         {
            ;
         }
         catch(IllegalAccessException e)
         {
            ;
         }
      }

      if(model == null)
      {
         model = new MinTreeDataModel();
      }

      this.tree = model;
      this.usingGraphView = false;
      this.view = null;
      if(!minimalMode)
      {
         try
         {
            if(Class.forName("com.taltarix.st.GraphDataModel").isInstance(model))
            {
               // GRAPH_MODE gives GraphView, CROSS_LINK_MODE gives CrossLinkView, and
               // MAIN_PARENT_MODE gives MainParentGraphView.
               String viewName = this.graphMode == GRAPH_MODE?"GraphView":(this.graphMode == CROSS_LINK_MODE?"CrossLinkView":"MainParentGraphView");
               this.view = (RenderContext)Class.forName("com.taltarix.st." + viewName).newInstance();
               this.usingGraphView = true;
            }
         }
         catch(ClassNotFoundException e)
         {
            ;
         }
         catch(InstantiationException e)
         {
            ;
         }
         catch(IllegalAccessException e)
         {
            ;
         }
      }

      if(this.view == null)
      {
         this.view = new RenderContext();
      }

      // The view is initialized with the current layout, loads the root and is centered before
      // this object registers as a listener.
      this.view.init(this, this.layout);
      this.view.loadRoot();
      this.moveHome();
      model.addTreeModelListener(this);
      if(this.client != null)
      {
         this.client.drawMe();
      }
   }

   public TreeDataModel getTree()
   {
      return this.tree;
   }

   public boolean isLicensed()
   {
      return this.licensed;
   }

   /**
    * licensed becomes true only when validation returns normally; a failed check throws and leaves
    * the flag unchanged.
    */
   public void addLicense(String[] license, Applet applet) throws STLicenseException
   {
      this.validateLicense(license, applet);
      this.licensed = true;
   }

   public STClient getClient()
   {
      return this.client;
   }

   public void setClient(STClient client)
   {
      this.client = client;
   }

   public void paint(Graphics graphics, boolean drawImmediately, boolean fromCache)
   {
      this.view.paintLayout(this.painter, graphics, drawImmediately, fromCache);
   }

   /**
    * The center uses integer division, so 25 by 25 gives (12, 12). The layout and painter get the
    * new size before the root is recentered.
    */
   public void setSize(int width, int height)
   {
      this.width = width;
      this.height = height;
      this.center.setLocation(width / 2, height / 2);
      this.layout.setSize(width, height);
      if(this.painter != null)
      {
         this.painter.setSize(width, height);
      }

      this.view.moveRootToCenter();
   }

   /**
    * Returns the new animation's frame count, or 0 if none started.
    */
   public int animatePointToPoint(int fromX, int fromY, int toX, int toY, double speed, int frames)
   {
      return this.startAnimation(this.view.animateNodeTo(fromX, fromY, toX, toY, speed, frames));
   }

   public int animatePointToCenter(int x, int y, double speed, int frames)
   {
      return this.animatePointToPoint(x, y, this.center.x, this.center.y, speed, frames);
   }

   public int animateNodeToPoint(Link link, int x, int y, double speed, int frames)
   {
      return this.startAnimation(this.view.animateLinkTo(link, x, y, speed, frames));
   }

   public int animateNodeToCenter(Link link, double speed, int frames)
   {
      return this.animateNodeToPoint(link, this.center.x, this.center.y, speed, frames);
   }

   // finishes any running animation and returns the frame count of the new one
   private int startAnimation(Animator animator)
   {
      // The old animation is finished, not just dropped, so the view reaches its end state before
      // the client repaints.
      if(this.animation != null)
      {
         this.animation.finish();
         if(this.client != null)
         {
            this.client.drawMe();
         }
      }

      if(animator != null && animator.isRunning())
      {
         this.animation = animator;
         if(this.client != null)
         {
            this.client.drawMe();
         }

         // The frame count is 1 / step truncated: step 0.05 gives 20 and step 0.3 gives 3.
         return (int)(1.0D / animator.getStep());
      }
      else
      {
         this.animation = null;
         return 0;
      }
   }

   /**
    * Finishes but keeps the animation; it is cleared by the next frame call or by startAnimation.
    */
   public void finishAnimation()
   {
      if(this.animation != null)
      {
         this.animation.finish();
      }

   }

   public double getAnimationStepSize()
   {
      return this.animation == null?0.0D:this.animation.getStep();
   }

   public double getAnimationProgress()
   {
      return this.animation == null?0.0D:this.animation.getProgress();
   }

   /**
    * Advances by step without painting, then drops the animation if it has stopped.
    */
   public void performNextFrame(double step)
   {
      if(this.animation == null)
      {
      }
      else
      {
         this.animation.advanceBy(step);
         this.clearFinishedAnimation();
      }
   }

   /**
    * Returns 0 with no animation; otherwise returns the animator's own result.
    */
   public int paintNextFrame(Graphics graphics, int timeLimit, double step)
   {
      if(this.animation == null)
      {
         return 0;
      }

      int result = this.animation.advance(this.painter, graphics, timeLimit, step);
      this.clearFinishedAnimation();
      return result;
   }

   public int paintNextFrame(Graphics graphics, int timeLimit)
   {
      if(this.animation == null)
      {
         return 0;
      }

      int result = this.animation.advanceDefault(this.painter, graphics, timeLimit);
      this.clearFinishedAnimation();
      return result;
   }

   /**
    * Needs a non-null animation; each caller checks for null first.
    */
   private void clearFinishedAnimation()
   {
      if(!this.animation.isRunning())
      {
         this.animation = null;
      }
   }

   public void performNextFrame()
   {
      if(this.animation == null)
      {
      }
      else
      {
         this.animation.advanceByStep();
         this.clearFinishedAnimation();
      }
   }

   /**
    * Stays true until a frame call or startAnimation finds the animation stopped.
    */
   public boolean hasMoreFrames()
   {
      return this.animation != null;
   }

   public void setPainter(Painter painter)
   {
      this.painter = painter;
   }

   public Painter getPainter()
   {
      return this.painter;
   }

   /**
    * Takes its size from the painter, so this constructor calls methods on the painter at once.
    */
   public StarTree(STClient client, TreeDataModel model, Painter painter, Applet applet, String[] license) throws STLicenseException
   {
      this(client, model, painter.getWidth(), painter.getHeight(), painter, applet, license);
   }

   /**
    * The base constructor has already loaded the tree once; the license is checked after that, and
    * the tree is then loaded again. A null license skips the check and leaves licensed false.
    */
   public StarTree(STClient client, TreeDataModel model, int width, int height, Painter painter, Applet applet, String[] license) throws STLicenseException
   {
      this(client, model, width, height, painter);
      if(license != null)
      {
         this.addLicense(license, applet);
      }

      this.setTree(model);
   }

   /**
    * Sets the defaults that loadLayout and then setTree read; the layout must exist before setTree
    * passes it to the new view. tree is preset to model, so setTree treats it as the previous
    * model.
    */
   public StarTree(STClient client, TreeDataModel model, int width, int height, Painter painter)
   {
      this.layoutClockwise = true;
      this.usingGraphView = false;
      this.client = client;
      this.tree = model;
      this.width = width;
      this.height = height;
      this.painter = painter;
      this.selectedNodes = new Vector();
      this.spotlightedNodes = new Vector();
      this.stretchFactor = 1.0D;
      this.layoutFraction = 1.0D;
      this.layoutOrientation = 0.0D;
      this.layoutClockwise = true;
      this.layoutStyle = RADIAL;
      this.center = new Point(width / 2, height / 2);
      this.loadLayout(defaultLayoutName);
      this.setTree(model);
   }

   public static String getPackageName()
   {
      return packageName;
   }
}
