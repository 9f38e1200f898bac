/*
 * Holds process-wide configuration as statics: the application and its context, a preferences
 * handle, an enabled flag, and a set of two-column string tables that pair a numeric string with a
 * short label. The one Java method, hasExternalStorage, decides whether external storage can be
 * used. It checks, in order, the platform level and target SDK, all-files access, the write
 * permission, media location access and the mounted state. The other accessors are native.
 * GlobalConfig extends this class, fills appContext and application in loadConfig, and copies
 * codeTableC into its own static when it initialises.
 */
package com.syretix.weif.swipe;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.syretix.weif.util.LogUtil;

public class BaseGlobalConfig {
    public static boolean enabled;
    private static SharedPreferences prefs;
    /**
     * Set to the application context by GlobalConfig.loadConfig; null before that runs.
     */
    protected static Context appContext;
    /**
     * The same object as appContext, cast to Application, and also set by GlobalConfig.loadConfig.
     */
    protected static Application application;

    /**
     * ignoreMediaLocation skips the media location permission check. A null context falls back to
     * the Application returned by a(), which as a Context can answer the permission checks.
     */
    public static boolean hasExternalStorage(Context context, boolean ignoreMediaLocation) {
        // If the fallback is also null, the first branch below takes it, since a null context is
        // one of its conditions, so no null context reaches a method call.
        if (context == null) {
            context = BaseGlobalConfig.a();
        }

        try {
            // Runtime permissions exist only from API 23 (M) and only for apps targeting it. Below
            // that, or with no context, being mounted is enough, and a null state counts as
            // unavailable.
            if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
                String externalStorageState = Environment.getExternalStorageState();
                if (externalStorageState != null) {
                    return externalStorageState.equals(Environment.MEDIA_MOUNTED);
                }
                return false;
            }

            // All-files access counts only when both the device and the target are at API 30 (R)
            // or above. If granted, it answers true at once; otherwise the permission checks below
            // still decide.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.R) {
                boolean externalStorageManager = Environment.isExternalStorageManager();
                Log.d("GlobalConfig", "hasExternalStorage: externalStorageManager = " + externalStorageManager);
                if (externalStorageManager) {
                    return true;
                }
            }

            // checkSelfPermission needs API 23, which the first branch guarantees by returning for
            // anything below it. Without the write permission the method ends in false.
            boolean hasWritePermission = context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            LogUtil.debug("GlobalConfig", "hasExternalStorage: notHasSdPermission = " + !hasWritePermission);

            if (hasWritePermission) {
                boolean accessMediaLocation = true;
                // Media location access is required only on API 29 (Q) and above, and only when
                // ignoreMediaLocation is false. For example, on API 29 with write granted but
                // media location denied, the result is false when ignoreMediaLocation is false,
                // and true (if mounted) when it is true.
                if (!ignoreMediaLocation && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    accessMediaLocation = context.checkSelfPermission(android.Manifest.permission.ACCESS_MEDIA_LOCATION) == PackageManager.PERMISSION_GRANTED;
                }

                LogUtil.debug("GlobalConfig", "hasExternalStorage: accessMediaLocation=" + accessMediaLocation);

                // The last gate: even with every permission granted, unmounted storage gives
                // false.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                        && accessMediaLocation) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any Exception from the platform calls above ends in false after the stack trace is
            // printed, so callers get false instead of the exception.
            e.printStackTrace();
            return false;
        }
        return false;
    }

    public static native Application a();

    public static native String a(int code);

    public static native void a(Application app);

    public static native void a(Context context);

    public static native void a(Context context, int state);

    public static native void a(boolean enable);

    public static native Context b();

    public static native void b(Context context);

    public static native void b(Context context, int code);

    public static native boolean b(int code);

    public static native int c(Context context);

    public static native boolean c();

    public static native int d(Context context);

    public static native int e(Context context);

    public static native boolean f(Context context);

    public static native boolean g(Context context);

    public static native int h(Context context);

    public static native int i(Context context);

    public static native String j(Context context);

    public static native long k(Context context);

    public static native boolean l(Context context);

    public static native boolean m(Context context);

    public static native boolean n(Context context);

    public static native boolean o(Context context);

    public static native boolean p(Context context);

    public static native boolean q(Context context);

    public static native boolean r(Context context);

    public static native boolean s(Context context);

    public static native boolean t(Context context);

    public static native boolean u(Context context);

    public static native boolean v(Context context);

    public static native boolean w(Context context);

    public static native boolean x(Context context);

    public static native boolean y(Context context);

    public static native boolean z(Context context);

    /**
     * Non-final tables that start as zero-row arrays and may be reassigned. GlobalConfig copies
     * the codeTableC reference into its own static when it initialises, so a later reassignment of
     * codeTableC does not reach that copy.
     */
    public static String[][] codeTableC = new String[0][0];
    public static String[][] codeTableD = new String[0][0];
    public static String[][] codeTableE = new String[0][0];
    public static String[][] codeTableF = new String[0][0];
    public static String[][] codeTableG = new String[0][0];
    /**
     * Final tables fixed at zero rows; they still hold their places in allCodeTables.
     */
    public static final String[][] emptyTableH = new String[0][0];
    public static String[][] codeTableI = new String[0][0];
    /**
     * Each row is a pair, with a numeric string first and a label second. Every row of codeTableJ,
     * codeTableL, codeTableO, codeTableP and codeTableQ also appears, with the same label, in
     * codeTable.
     */
    public static final String[][] codeTableJ = new String[][]
            {{"352", "JF1"}, {"354", "JH1"}, {"356", "JJ1"}};
    public static final String[][] emptyTableK = new String[0][0];
    public static final String[][] codeTableL = new String[][]
            {{"352", "JF1"}, {"353", "JG1"}, {"356", "JJ1"}};
    public static final String[][] emptyTableM = new String[0][0];
    public static final String[][] emptyTableN = new String[0][0];
    public static final String[][] codeTableO = new String[][]
            {{"328", "HM1"}, {"325", "HJ1"}};
    public static final String[][] codeTableP = new String[][]
            {{"352", "JF1"}, {"355", "JI1"}};
    /**
     * codeTableQ and codeTableR are non-final, unlike their neighbours. allCodeTables keeps the
     * arrays they held at class initialisation, so replacing either field later leaves
     * allCodeTables unchanged, while changing a row in place shows through both.
     */
    public static String[][] codeTableQ = new String[][]{{"351", "JE1"}, {"352", "JF1"}};
    public static String[][] codeTableR = new String[0][0];

    /**
     * Ten tables in a fixed order, from emptyTableH to codeTableR. codeTableC to codeTableG and
     * codeTableI are not among them, so walking this array never reaches their contents.
     */
    public static final String[][][] allCodeTables = new String[][][]
            {emptyTableH, codeTableJ, emptyTableK, codeTableL, emptyTableM, emptyTableN, codeTableO,
                    codeTableP, codeTableQ, codeTableR};

    /**
     * Seven rows, each also present in codeTable with the same label, for example "75" paired with
     * "Z2".
     */
    public static String[][] defaultCodes = new String[][]
            {{"75", "Z2"}, {"76", "A2"}, {"68", "M1"}, {"80", "P1"}, {"81", "Q1"},
                    {"82", "R1"}, {"83", "S1"}};

    /**
     * The full pair list. Rows are not in numeric order (148 comes before 146, 195 before 194, 313
     * before 312), and some numbers, such as 34, have no row. A lookup by number therefore has to
     * scan the first column rather than index into it or binary-search it.
     */
    public static final String[][] codeTable = new String[][]{
            {"57", "B1"}, {"58", "C1"}, {"59", "D1"}, {"77", "B2"}, {"78", "C2"}, {"79", "D2"},
            {"60", "E1"}, {"61", "F1"},
            {"86", "V1"}, {"87", "W1"}, {"103", "DEF_I3"},
            {"49", "T"}, {"55", "Z"}, {"56", "A1"}, {"33", "D"},
            {"36", "G"}, {"68", "M1"}, {"73", "I2"}, {"75", "Z2"}, {"76", "A2"},
            {"80", "P1"}, {"81", "Q1"}, {"82", "R1"}, {"83", "S1"}, {"84", "T1"},

            {"90", "AA"}, {"91", "AB"}, {"92", "AC"}, {"93", "AD"}, {"94", "AE"},
            {"100", "I3"}, {"97", "AH"}, {"98", "AI"},
            {"99", "AJ"}, {"101", "AK"}, {"102", "AL"},
            {"104", "AM"}, {"105", "AN"}, {"106", "AO"}, {"107", "AP"},

            {"108", "AK1"}, {"109", "AE1"}, {"110", "AH1"},
            {"111", "AI1"}, {"112", "AQ"}, {"113", "AR"}, {"114", "AS"},
            {"115", "AT1"}, {"116", "AU1"}, {"117", "AV1"}, {"118", "AW1"}, {"119", "AX1"},
            {"120", "AY1"}, {"121", "AZ1"}, {"122", "BA1"}, {"123", "AZ2"},
            {"124", "BB1"}, {"125", "BC1"}, {"126", "BD1"}, {"127", "BE1"},
            {"128", "AM1"}, {"129", "BF1"},
            {"130", "BG1"}, {"131", "BH1"}, {"132", "BI1"},
            {"133", "BJ1"}, {"134", "BK1"},
            {"135", "BL1"}, {"136", "BM1"}, {"137", "BN1"}, {"138", "BO1"},

            {"139", "AQ1"}, {"140", "BH2"}, {"141", "BO2"},
            {"142", "BP1"}, {"143", "BB2"}, {"144", "BC2"}, {"145", "BQ1"},
            {"148", "BS1"}, {"146", "AV2"}, {"147", "BR1"}, {"149", "BM2"},
            {"151", "BM3"}, {"150", "BT"}, {"152", "BU1"}, {"153", "BW1"}, {"154", "BV1"},
            {"155", "BX1"}, {"156", "BY1"}, {"157", "BZ1"}, {"158", "CA1"},
            {"159", "CB1"}, {"160", "CC1"}, {"161", "CD1"}, {"162", "CE1"},
            {"163", "CF1"}, {"164", "CG1"}, {"165", "CH1"}, {"166", "CI1"},
            {"167", "CJ1"}, {"168", "CK1"}, {"169", "CL1"}, {"170", "CM1"},
            {"171", "CN1"}, {"172", "CO1"}, {"173", "CJ2"}, {"174", "CP1"},
            {"175", "CQ1"}, {"176", "CR1"}, {"177", "CO2"}, {"178", "CS1"},
            {"179", "CM2"}, {"180", "CT1"}, {"181", "CU1"},
            {"182", "CV1"}, {"183", "CQ2"}, {"184", "CW1"}, {"185", "CX1"}, {"186", "CY1"},
            {"187", "CZ1"}, {"188", "DA1"}, {"189", "DB1"}, {"190", "DC1"},
            {"191", "DE1"}, {"192", "DF1"}, {"195", "DG1"}, {"194", "DH1"},
            {"193", "CK2"}, {"196", "DI1"}, {"197", "CK3"}, {"198", "CK4"}, {"199", "DJ1"},
            {"200", "DK1"}, {"201", "DL1"}, {"202", "DM1"}, {"203", "DN1"},
            {"204", "DO1"}, {"205", "DP1"}, {"206", "DQ1"}, {"207", "DR1"},
            {"208", "DS1"}, {"209", "DT1"}, {"210", "DU1"}, {"211", "DV1"}, {"212", "DW1"},
            {"213", "DX1"}, {"214", "DY1"}, {"215", "DZ1"}, {"216", "EA1"},
            {"217", "EB1"}, {"218", "EC1"}, {"219", "ED1"}, {"220", "EE1"},
            {"221", "EF1"}, {"222", "EG1"}, {"223", "EH1"}, {"224", "EI1"},
            {"225", "EJ1"}, {"226", "EK1"}, {"227", "EL1"}, {"228", "EM1"},
            {"229", "EN1"}, {"230", "EO1"}, {"231", "EP1"}, {"232", "EQ1"}, {"233", "EQ2"},
            {"234", "ER1"}, {"235", "ER2"}, {"236", "ES1"}, {"237", "ET1"},
            {"238", "EU1"}, {"239", "EV1"}, {"240", "EW1"}, {"241", "EX1"},
            {"242", "EY1"}, {"243", "EZ1"}, {"244", "FA1"}, {"245", "FB1"}, {"246", "FA2"},
            {"247", "FB2"}, {"248", "FC1"}, {"249", "FD1"}, {"250", "FE1"},
            {"251", "FF1"}, {"252", "FG1"}, {"253", "FH1"}, {"254", "FI1"},
            {"255", "FJ1"}, {"256", "FK1"}, {"257", "FL1"}, {"258", "FM1"},
            {"259", "FN1"}, {"260", "FO1"}, {"261", "FP1"}, {"262", "FQ1"},
            {"263", "FR1"}, {"264", "FS1"}, {"265", "FT1"}, {"266", "FU1"}, {"267", "FV1"},
            {"268", "FW1"}, {"269", "FX1"}, {"270", "FY1"}, {"271", "FZ1"},
            {"272", "GA1"}, {"273", "GB1"}, {"274", "GC1"}, {"275", "GD1"},
            {"276", "GE1"}, {"277", "GF1"}, {"278", "GG1"}, {"279", "GH1"},
            {"280", "GI1"}, {"281", "GJ1"}, {"282", "GK1"}, {"283", "GL1"},
            {"284", "GM1"}, {"285", "GN1"}, {"286", "GO1"}, {"287", "GP1"},
            {"288", "GQ1"}, {"289", "GR1"}, {"290", "GS1"}, {"291", "GT1"},
            {"292", "GU1"}, {"293", "GV1"}, {"294", "GA2"}, {"295", "GE2"},
            {"296", "GW1"}, {"297", "GX1"}, {"298", "GY1"}, {"299", "GE3"},
            {"300", "GN3"}, {"301", "GZ1"}, {"302", "GA3"}, {"303", "GE5"},
            {"304", "GA5"}, {"305", "GT2"}, {"306", "GN5"}, {"307", "GS2"},
            {"308", "HA1"}, {"309", "GX2"}, {"310", "HB1"}, {"311", "FW2"},
            {"313", "GS3"}, {"312", "GT3"}, {"314", "HA2"}, {"315", "HC1"},
            {"316", "HD1"}, {"317", "HE1"}, {"318", "HF1"}, {"319", "GW2"},
            {"320", "GZ2"}, {"321", "HB2"}, {"322", "HG1"}, {"323", "HH1"},
            {"324", "HI1"}, {"325", "HJ1"}, {"326", "HK1"}, {"327", "HL1"},
            {"328", "HM1"}, {"329", "HN1"}, {"330", "HO1"}, {"331", "HK2"},
            {"332", "HP1"}, {"333", "HQ1"}, {"334", "HR1"}, {"335", "HS1"},
            {"336", "HT1"}, {"337", "HU1"}, {"338", "HV1"}, {"339", "HW1"},
            {"340", "HX1"}, {"341", "HY1"}, {"342", "FX2"}, {"343", "FY2"},
            {"344", "HB3"}, {"345", "GW3"}, {"346", "GZ3"}, {"347", "HZ1"},
            {"348", "JA1"}, {"349", "JC1"}, {"350", "JD1"}, {"351", "JE1"},
            {"352", "JF1"}, {"353", "JG1"}, {"354", "JH1"}, {"355", "JI1"},
            {"356", "JJ1"},
    };

    public static int pendingVersion = -1;
    protected static boolean initialized = false;
}
