/*
 * Gathers the Bluetooth LE UUIDs the app uses: one service ID and ten characteristic IDs. These
 * cover version, control, intensity, battery, treatment status, errors, and file checksum,
 * control, data and status. Each is built once, when the class loads, by passing an integer code
 * to Utility.convertFromInteger.
 */
package com.beldevia.bionicgym;

import java.util.UUID;

public class BLEConstants {
    public static UUID SERVICE_ID = Utility.convertFromInteger(0x181C);
    public static UUID VERSION_CODE = Utility.convertFromInteger(0x2B00);
    public static UUID CONTROL_CODE = Utility.convertFromInteger(0x2B01);
    public static UUID INTENSITY_CODE = Utility.convertFromInteger(0x2B02);
    public static UUID BATTERY_CODE = Utility.convertFromInteger(0x2B03);
    public static UUID TREATMENT_STATUS_CODE = Utility.convertFromInteger(0x2B04);
    public static UUID ERROR_CODE = Utility.convertFromInteger(0x2B05);
    public static UUID FILE_CHECKSUM_CODE = Utility.convertFromInteger(0x2B06);
    public static UUID FILE_CONTROL_CODE = Utility.convertFromInteger(0x2B07);
    public static UUID FILE_DATA_CODE = Utility.convertFromInteger(0x2B08);
    public static UUID FILE_STATUS_CODE = Utility.convertFromInteger(0x2B09);



}
