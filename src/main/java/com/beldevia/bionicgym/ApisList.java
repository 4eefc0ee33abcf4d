/*
 * Holds the SOAP namespace, the operation names passed as METHOD_NAME to ksoap2 requests, and
 * three pairs of service and file URLs for development, UAT and production. The helper methods
 * pick a pair or label with a switch on a string. Each switches on the literal "release", so
 * getBaseURL returns prodBaseURL, getFilesURL returns prodFilesURL and getEnvironmentText returns
 * "Beta".
 */
package com.beldevia.bionicgym;

public class ApisList {
    /**
     * This pair is what the default branch of each helper returns.
     */
    public static String baseURL = "https://test-server.example/webservice/bgymdataservice.asmx";
    public static String filesURL = "https://test-server.example/webservice/uploads/";

    public static String uatBaseURL = "https://test-server.example/webservice/bgymdataservice.asmx";
    public static String uatFilesURL = "https://test-server.example/webservice/uploads/";

    public static String prodBaseURL = "https://prod-server.example/bgymdataservice.asmx";
    public static String prodFilesURL = "https://prod-server.example/uploads/";

    /**
     * Loaded by the web view in AgreeTearmsActivity.
     */
    public static String termsAndConditionsUrlPage = "https://web-portal.example/opt-list.html";


    /* Static webservice end points */
    public static String nameSpace = "http://bionicGym.com/";

    /* Webservice Actions */
    public static String registerUser = "registerUser";
    /**
     * Each action name is used both as the SOAP method name and, appended to nameSpace, as the
     * SOAPAction.
     */
    public static String checkUserLogin = "checkUserLogin";

    public static String getTreatmentTypes = "getTreatmentTypes";
    public static String getSubLevelTreatments = "getSubLevelTreatments";
    public static String getTreatments = "getTreatments";
    public static String updateUser = "updateUser";
    /**
     * Called by ChangePasswordFragment with _usrID, _oldPassword and _password.
     */
    public static String changePassword = "changePassword";
    public static String forgotPassword = "forgotPassword";
    public static String updateUserTreatmentStatus = "updateUserTreatmentStatus";
    public static String insertTreatmentLog = "insertTreatmentLog";
    public static String sendFeedback = "sendFeedback";
    public static String needHelp = "needHelp";
    /**
     * Called by AgreeTearmsActivity with _usrID and _Flag.
     */
    public static String toggleOptIn = "toggleOptIn";
    public static String selectFAQs = "selectFAQs";
    public static String listTutorials = "listTutorials";
    public static String getFirmwareUpgrade = "getFirmwareUpgrade";
    public static String updateUserFirmwareStatus = "updateUserFirmwareStatus";
    public static String upgrade2Pro = "upgrade2Pro";
    public static String getTreatmentsByID = "getTreatmentsByID";


    /*Helper methods */
    public static String getBaseURL() {
        String BASE_URL = null;
       // The switch value is the literal "release", so the first case matches and BASE_URL becomes
       // prodBaseURL; the other branches are not taken.
       switch ("release") {
            case "release":
               BASE_URL = ApisList.prodBaseURL;
               break;
            case "uat":
               BASE_URL = ApisList.uatBaseURL;
               break;
            default:
               BASE_URL = ApisList.baseURL;
       }
       return BASE_URL;
    }

    public static String getFilesURL() {
        String FILES_URL   = null;
        // Uses the same switch as getBaseURL, so the service and file URLs always come from the
        // same environment.
        switch ("release") {
            case "release":
                FILES_URL = ApisList.prodFilesURL;
                break;
            case "uat":
                FILES_URL = ApisList.uatFilesURL;
                break;
             default:
                FILES_URL = ApisList.filesURL;
        }
        return FILES_URL;
    }

    public static String getEnvironmentText() {
        String buildText   = null;
        // The mapping is "release" to "Beta", "uat" to "Alpha", and anything else to
        // "Development"; with "release" this returns "Beta".
        switch ("release") {
            case "release":
                buildText = "Beta";
                break;
            case "uat":
                buildText = "Alpha";
                break;
            default:
                buildText = "Development";
        }
        return buildText;
    }
}
