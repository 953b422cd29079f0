/*
 * Reports device facts as display strings: a manufacturer-plus-model name, a rounded RAM size read
 * from /proc/meminfo, and the screen resolution. getTotalMemory depends on getMemoryData, which in
 * turn depends on ReadInfo to load the file as newline-terminated text. getScreenSize combines two
 * private width and height helpers, which pick a Display call by API level. If either helper gives
 * zero it falls back to the default display's own size, and on API 17 and above it finally
 * overrides both values with getRealSize. All methods are static and keep no state, and failures
 * are swallowed, showing up as empty strings or zero sizes.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceUtil {
    public DeviceUtil() {
    }

    /**
     * Builds "Manufacturer Model" without repeating the maker when the model already starts with
     * it, comparing without regard to case. An empty manufacturer is replaced by the brand, and an
     * empty brand by "UNKNOWN". For manufacturer "Samsung" and model "samsung-SM-G960F" the
     * separator branch drops eight characters and returns "Samsung SM-G960F"; for model
     * "SamsungGalaxy" the plain-prefix branch gives "Samsung Galaxy".
     */
    public static String getDeviceModel() {
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        if(manufacturer != null && manufacturer.isEmpty()) {
            manufacturer = Build.BRAND;
            if(manufacturer != null && manufacturer.isEmpty()) {
                manufacturer = "UNKNOWN";
            }
        }

        if(!model.toLowerCase().startsWith(manufacturer.toLowerCase() + " ") && !model.toLowerCase().startsWith(manufacturer.toLowerCase() + "_") && !model.toLowerCase().startsWith(manufacturer.toLowerCase() + "-")) {
            if(model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
                model = model.substring(manufacturer.length());
            }
        } else {
            // Skips the maker name plus the single space, underscore or dash that follows it.
            model = model.substring(manufacturer.length() + 1);
        }

        return manufacturer + " " + model;
    }

    /**
     * Converts MemTotal from kB to MB and maps it up to the next common size: 768–1023 MB gives
     * "1GB", 1024–1535 gives "1.5GB", and so on, up to 6144–8191 giving "8GB". For example,
     * 3,900,000 kB becomes 3808 MB, which is below 4096, so the result is "4GB". The context
     * argument is not read.
     */
    public static String getTotalMemory(Context context) {
        int ramSize = 0;

        try {
            // If MemTotal is not found, parsing the empty string throws and ramSize stays 0.
            ramSize = Integer.parseInt(getMemoryData("MemTotal")) / 1024;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String size = "";
        // Below 768 MB the exact size is shown in GB with two decimals, so 512 MB gives "0.50GB"
        // and a failed read gives "0.00GB". The decimal separator follows the default locale.
        if(ramSize < 768) {
            size = String.format("%.2f", new Object[]{Float.valueOf((float)ramSize / 1024.0F)}) + "GB";
        } else if(ramSize < 1024) {
            size = "1GB";
        } else if(ramSize < 1536) {
            size = "1.5GB";
        } else if(ramSize < 2048) {
            size = "2GB";
        } else if(ramSize < 2560) {
            size = "2.5GB";
        } else if(ramSize < 3072) {
            size = "3GB";
        } else if(ramSize < 4096) {
            size = "4GB";
        } else if(ramSize < 6144) {
            size = "6GB";
        } else if(ramSize < 8192) {
            size = "8GB";
        }

        // At 8192 MB or more no branch matches and the empty string is returned.
        return size;
    }

    /**
     * Returns the trimmed value before "kB" on the line labelled memType, or an empty string when
     * the label is absent or reading fails.
     */
    private static String getMemoryData(String memType) {
        String data = "";

        try {
            String info = ReadInfo("/proc/meminfo");
            // A line ending is required after "kB"; ReadInfo ends every line with "\n", so the
            // last line matches too. memType is inserted unescaped and must hold no regex
            // metacharacters. For "MemTotal:   3900000 kB" the group is "   3900000 " and trimming
            // gives "3900000".
            Pattern p = Pattern.compile(memType + "\\s*:\\s*(.*?)kB(\\n|\\r\\n)", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(info);
            if(m.find()) {
                data = m.group(1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return data.trim();
    }

    /**
     * Reads a text file line by line into one string, adding "\n" after every line. A missing file
     * gives an empty string, and an IOException part way through returns the lines read so far.
     */
    public static String ReadInfo(String url) {
        File file = new File(url);
        StringBuffer readInfo = new StringBuffer();
        if(file.exists()) {
            BufferedReader reader = null;

            try {
                reader = new BufferedReader(new FileReader(new File(url)));

                String line;
                while((line = reader.readLine()) != null) {
                    readInfo.append(line + "\n");
                }

                reader.close();
            } catch (IOException ignored) {
                ;
            } finally {
                // Closes the reader when reading threw before the close inside the try block was
                // reached.
                if(reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                        ;
                    }
                }
            }
        }

        return readInfo.toString();
    }

    /**
     * Returns "height*width" in pixels, such as "2340*1080". On API 17+ the helpers report width
     * as the shorter side and height as the longer side, but the getRealSize override below uses x
     * and y as given, so there the order follows the current orientation.
     */
    public static String getScreenSize(Context context) {
        int screenWidth = getDisplayScreenWidth(context);
        int screenHeight = getDisplayScreenHeight(context);
        // Falls back to the default display's own width and height when either helper returned 0
        // after a failure.
        if(screenWidth <= 0 || screenHeight <= 0) {
            screenWidth = ((WindowManager)context.getSystemService("window")).getDefaultDisplay().getWidth();
            screenHeight = ((WindowManager)context.getSystemService("window")).getDefaultDisplay().getHeight();
        }

        // On API 17+ the physical size from getRealSize replaces the earlier values; if the lookup
        // or the call fails, the earlier values stay.
        if(Build.VERSION.SDK_INT >= 17) {
            Method mGetRawW = null;

            try {
                mGetRawW = Display.class.getDeclaredMethod("getRealSize", new Class[]{Point.class});
            } catch (SecurityException ignored) {
                ;
            } catch (NoSuchMethodException ignored) {
                ;
            }

            if(mGetRawW != null) {
                Point point = new Point();

                try {
                    mGetRawW.invoke(((WindowManager)context.getSystemService("window")).getDefaultDisplay(), new Object[]{point});
                    screenWidth = point.x;
                    screenHeight = point.y;
                } catch (IllegalAccessException ignored) {
                    ;
                } catch (IllegalArgumentException ignored) {
                    ;
                } catch (InvocationTargetException ignored) {
                    ;
                }
            }
        }

        return screenHeight + "*" + screenWidth;
    }

    /**
     * Picks the width source by API level: DisplayMetrics below 13, getRealWidth on 13,
     * getRawWidth on 14–16 and getRealSize from 17, the last three found by reflection. Returns 0
     * when the chosen call fails.
     */
    private static int getDisplayScreenWidth(Context context) {
        int screen_width = 0;

        try {
            DisplayMetrics metrics = new DisplayMetrics();
            Display mDisplay = ((WindowManager)context.getSystemService("window")).getDefaultDisplay();
            mDisplay.getMetrics(metrics);
            if(Build.VERSION.SDK_INT < 13) {
                screen_width = metrics.widthPixels;
            } else if(Build.VERSION.SDK_INT == 13) {
                try {
                    Method t = mDisplay.getClass().getMethod("getRealWidth");
                    screen_width = ((Integer)t.invoke(mDisplay)).intValue();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if(Build.VERSION.SDK_INT > 13 && Build.VERSION.SDK_INT < 17) {
                try {
                    Method t1 = mDisplay.getClass().getMethod("getRawWidth");
                    screen_width = ((Integer)t1.invoke(mDisplay)).intValue();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if(Build.VERSION.SDK_INT >= 17) {
                Method mGetRawW = null;

                try {
                    mGetRawW = Display.class.getDeclaredMethod("getRealSize", new Class[]{Point.class});
                } catch (SecurityException ignored) {
                    ;
                } catch (NoSuchMethodException ignored) {
                    ;
                }

                if(mGetRawW != null) {
                    Point point = new Point();

                    try {
                        mGetRawW.invoke(((WindowManager)context.getSystemService("window")).getDefaultDisplay(), new Object[]{point});
                        // Takes the smaller side so the width does not change with rotation; a
                        // point of (2340, 1080) gives 1080.
                        if(point.x < point.y) {
                            screen_width = point.x;
                        } else {
                            screen_width = point.y;
                        }
                    } catch (IllegalAccessException ignored) {
                        ;
                    } catch (IllegalArgumentException ignored) {
                        ;
                    } catch (InvocationTargetException ignored) {
                        ;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return screen_width;
    }

    /**
     * Mirrors getDisplayScreenWidth with the height calls and returns 0 on failure.
     */
    private static int getDisplayScreenHeight(Context context) {
        int screen_height = 0;

        try {
            DisplayMetrics metrics = new DisplayMetrics();
            Display mDisplay = ((WindowManager)context.getSystemService("window")).getDefaultDisplay();
            mDisplay.getMetrics(metrics);
            if(Build.VERSION.SDK_INT < 13) {
                screen_height = metrics.heightPixels;
            } else if(Build.VERSION.SDK_INT == 13) {
                try {
                    Method t = mDisplay.getClass().getMethod("getRealHeight");
                    screen_height = ((Integer)t.invoke(mDisplay)).intValue();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if(Build.VERSION.SDK_INT > 13 && Build.VERSION.SDK_INT < 17) {
                try {
                    Method t1 = mDisplay.getClass().getMethod("getRawHeight");
                    screen_height = ((Integer)t1.invoke(mDisplay)).intValue();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if(Build.VERSION.SDK_INT >= 17) {
                Method mGetRawW = null;

                try {
                    mGetRawW = Display.class.getDeclaredMethod("getRealSize", new Class[]{Point.class});
                } catch (SecurityException ignored) {
                    ;
                } catch (NoSuchMethodException ignored) {
                    ;
                }

                if(mGetRawW != null) {
                    Point point = new Point();

                    try {
                        mGetRawW.invoke(((WindowManager)context.getSystemService("window")).getDefaultDisplay(), new Object[]{point});
                        // Keeps the longer side, so (1080, 2340) gives 2340 whatever the rotation.
                        if(point.x > point.y) {
                            screen_height = point.x;
                        } else {
                            screen_height = point.y;
                        }
                    } catch (IllegalAccessException ignored) {
                        ;
                    } catch (IllegalArgumentException ignored) {
                        ;
                    } catch (InvocationTargetException ignored) {
                        ;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return screen_height;
    }
}
