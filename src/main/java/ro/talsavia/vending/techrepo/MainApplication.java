package ro.talsavia.vending.techrepo;

import android.app.Application;
import android.content.Context;

import java.math.BigInteger;
import java.security.MessageDigest;

import ro.talsavia.vending.techrepo.database.DatabaseHelper;
import ro.talsavia.vending.techrepo.database.DatabaseManager;
import ro.talsavia.vending.techrepo.database.ParametriiController;

/**
 * The app's Application: keeps the application context for the controllers and adapters, opens the
 * local database and, on the first start, inserts the default settings. The admin flag holds for
 * as long as the app runs.
 */
public class MainApplication extends Application {

    private static Context context;
    private static boolean adminAcces = false;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        DatabaseManager.initializeInstance(new DatabaseHelper());

        // MainActivity's query needs mentenante_zile from the very first start
        ParametriiController parametrii = new ParametriiController();
        if (parametrii.getCountParametrii() == 0) {
            parametrii.insertBulkSampleData();
        }
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isAdminAcces() {
        return adminAcces;
    }

    public static void setAdminAcces(boolean acces) {
        adminAcces = acces;
    }

    /**
     * The lowercase hexadecimal MD5 of the UTF-8 text, 32 characters, as app_admin_parola stores it.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException("MD5 indisponibil", e);
        }
    }
}
