package com.beldevia.bionicgym;

import android.content.Context;
import android.content.SharedPreferences;

import com.beldevia.bionicgym.models.RunningWorkoutModel;
import com.google.gson.Gson;

/**
 * This class provides utility methods for apps preferences. It stores and retrieve variables from preferences.
 */
public class PreferencesUtility {
    private static SharedPreferences sharedPreferences;

    public static final String isLoggedIn = "isLoggedIn";
    public static String USER_TYPE = "user_type";

    /**
     * Save String to preferences.
     *
     * @param context context
     * @param keyName key to be stored
     * @param value   value of the key
     */
    public static void saveStringToSp(Context context, String keyName, String value) {
        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(keyName, value);
        editor.commit();
    }

    /**
     * Save Boolean to preferences.
     *
     * @param context context
     * @param keyName key to be stored
     * @param value   value of the key
     */
    public static void saveBooleanToSp(Context context, String keyName, Boolean value) {
        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(keyName, value);
        editor.commit();
    }

    /**
     * Save Integer to preferences.
     *
     * @param context context
     * @param keyName key to be stored
     * @param value   value of the key
     */
    public static void saveIntegerToSp(Context context, String keyName, int value) {
        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(keyName, value);
        editor.commit();
    }

    /**
     * Save Long to preferences.
     *
     * @param context context
     * @param keyName key to be stored
     * @param value   value of the key
     */
    public static void saveLongToSp(Context context, String keyName, long value) {
        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(keyName, value);
        editor.commit();
    }

    /**
     * Get Long from preferences.
     *
     * @param context context
     * @param keyName key to be read
     */
    public static Long getLongFromSP(Context context, String keyName) {
        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        return sharedPreferences.getLong(keyName, 0L);
    }

    /**
     * Get String from preferences.
     *
     * @param context context
     * @param keyName key to be read
     */
    public static String getStringFromSP(Context context, String keyName) {
        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        return sharedPreferences.getString(keyName, "");
    }

    /**
     * Get Integer from preferences.
     *
     * @param context context
     * @param keyName key to be read
     */
    public static int getIntegerFromSP(Context context, String keyName) {
        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        return sharedPreferences.getInt(keyName, 0);
    }

    /**
     * Get Boolean from preferences.
     *
     * @param context context
     * @param keyName key to be read
     */
    public static Boolean getBooleanFromSP(Context context, String keyName) {
        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(keyName, false);
    }

    /**
     * Clear preferences.
     *
     * @param context context
     */
    public static void clearPreferences(Context context) {
        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().commit();
    }

    /**
     * Save Custom Object to preferences.
     *
     * @param context     context
     * @param keyName     key to be stored
     * @param runningWorkoutModel value of the key
     */
    public static void saveObjectSp(Context context, String keyName, RunningWorkoutModel runningWorkoutModel) {
        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(runningWorkoutModel);
        editor.putString(keyName, json);
        editor.commit();
    }

    /**
     * Get Object from preferences.
     *
     * @param context context
     * @param keyName key to be read
     */
    public static RunningWorkoutModel getObjectFromSP(Context context, String keyName) {

        RunningWorkoutModel runningWorkoutModel = null;
        if (context != null) {
            sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String json = sharedPreferences.getString(keyName, "");
            runningWorkoutModel = gson.fromJson(json, RunningWorkoutModel.class);
            return runningWorkoutModel;
        }
        return runningWorkoutModel;
    }
}
