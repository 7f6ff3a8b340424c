package com.drarevel.mongezpay.activities;

/**
 * Receipt-printing helper that air_charge creates with new and keeps in a field. It is not a
 * screen: nothing starts it. air_charge still prints inline through printer_type2.Printer and
 * PrinterUtils, so no method of it is called yet.
 */
public class Priniting {
}
