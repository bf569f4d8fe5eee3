/*
 * Robolectric tests of ZatcaHelper's static helpers. They cover pulling saved keys out of text and
 * reading the zatca and omla tables of DataBaseHelper's SQLite database. They also cover turning
 * gateway replies into readable error text and sending an invoice to a ZatcaGateway started on
 * port 18181. The last test starts and stops that gateway itself, so the tests need no shared
 * state.
 */
package com.brinero.sharedpos.modules.zatca;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;

import com.brinero.sharedpos.base.*;
import com.brinero.sharedpos.modules.sales.dbservice.DataBaseHelper;

import gateway.ZatcaGateway;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZatcaHelperTest {

    /**
     * The three keys these tests treat as a complete saved set; parseKeys fills an absent
     * publicKey and requestID with "".
     */
    private static final String KEYS = "{\"privateKey\":\"p\",\"binarySecurityToken\":\"b\",\"secret\":\"s\"}";

    @Test
    public void parseKeysFindsNestedKeysInText() {
        // The Keys object is found even when nested under data and wrapped in other text. It comes
        // out in a fixed order: privateKey, publicKey, binarySecurityToken, requestID, secret.
        assertEquals("{\"privateKey\":\"p\",\"publicKey\":\"\",\"binarySecurityToken\":\"b\",\"requestID\":\"\",\"secret\":\"s\"}",
                ZatcaHelper.parseKeys("saved: {\"data\":{\"Keys\":" + KEYS + "}} ok").toString());
        assertNull(ZatcaHelper.parseKeys("{\"privateKey\":\"p\",\"binarySecurityToken\":\"b\"}"));
    }

    @Test
    public void savedRowsGiveKeysAutoSendAndCustomerAddress() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DataBaseHelper db = new DataBaseHelper(context);
        assertFalse(ZatcaHelper.isAutoSendEnabled(db));
        ContentValues zatca = new ContentValues();
        zatca.put("SENDAUTO", 0);
        db.getWritableDatabase().insert("zatca", null, zatca);
        // Both an empty table and a row with SENDAUTO 0 leave auto-send off; the second row, with
        // SENDAUTO 1, turns it on.
        assertFalse(ZatcaHelper.isAutoSendEnabled(db));
        zatca.put("SENDAUTO", 1);
        zatca.put("KEYS", "{\"Keys\":" + KEYS + "}");
        db.getWritableDatabase().insert("zatca", null, zatca);
        assertTrue(ZatcaHelper.isAutoSendEnabled(db));
        // With a blank third argument (" "), buildKeys takes the keys saved in the zatca row,
        // secret "s". With "z" there, the passed values win and the sixth argument "y" becomes the
        // secret.
        assertEquals("s", ZatcaHelper.buildKeys(context, "x", "", " ", "", "y").getString("secret"));
        assertEquals("y", ZatcaHelper.buildKeys(context, "x", "", "z", "", "y").getString("secret"));

        ContentValues client = new ContentValues();
        client.put("name", "علي");
        client.put("STREET", " شارع الملك ");
        client.put("CITY", "الرياض");
        db.getWritableDatabase().insert("omla", null, client);
        JSONObject known = new JSONObject(), unknown = new JSONObject();
        ZatcaHelper.putCustomerAddress(known, db, "علي", "بديل");
        ZatcaHelper.putCustomerAddress(unknown, db, "سعيد", "بديل");
        // A known client gives its trimmed street and its city, the city also as subdivision.
        // Building number 1234 and postal zone 12345 are filled in although neither is stored.
        assertEquals("{\"CustomerStreetName\":\"شارع الملك\",\"CustomerBuildingNumber\":\"1234\",\"CustomerCitySubdivisionName\":\"الرياض\","
                + "\"CustomerCityName\":\"الرياض\",\"CustomerPostalZone\":\"12345\"}", known.toString());
        // For an unknown name the street falls back to the last argument and the city to "Customer
        // City".
        assertEquals("بديل", unknown.getString("CustomerStreetName"));
        assertEquals("Customer City", unknown.getString("CustomerCityName"));
        db.close();
    }

    @Test
    public void extractErrorReadsValidationErrorsAndPlainText() {
        // Errors are labelled "خطأ : " and warnings "تحذير : ", followed by the reporting status;
        // the null ClearanceStatus adds no line. A top-level errors array uses code, or id when
        // code is missing. Text that is not JSON comes back trimmed.
        assertEquals("خطأ : - [BR-KSA-01] bad date\nتحذير : - late\nحالة الابلاغ : NOT_REPORTED",
                ZatcaHelper.extractError("{\"data\":{\"ValidationResults\":{\"ErrorMessages\":[{\"Code\":\"BR-KSA-01\",\"Message\":\"bad date\"}],"
                        + "\"WarningMessages\":[\"late\"]},\"ReportingStatus\":\"NOT_REPORTED\",\"ClearanceStatus\":null}}"));
        assertEquals("- [E1] missing\n- [7] other", ZatcaHelper.extractError("{\"errors\":[{\"code\":\"E1\",\"message\":\"missing\"},{\"id\":7,\"message\":\"other\"}]}"));
        assertEquals("Bad Gateway", ZatcaHelper.extractError(" Bad Gateway "));
    }

    @Test
    public void sendInvoiceToTheGateway() throws Exception {
        JSONObject invoice = new JSONObject().put("InvoiceID", "7").put("IssueDate", "2024-01-31").put("IssueTime", "10:15:00")
                .put("TaxNumber", "300000000000003").put("CompanyName", "محطة الوقود").put("TotalWithTax", 115.0).put("TotalTax", 15.0)
                .put("Items", new JSONArray().put(new JSONObject().put("ID", 1))).put("Keys", new JSONObject(KEYS));
        // sendInvoice takes no address, so the helper must send to this port. The finally stops
        // the gateway even when an assertion fails.
        ZatcaGateway gateway = ZatcaGateway.start(18181);
        try {
            ZatcaHelper.SendResult sent = ZatcaHelper.sendInvoice(invoice);
            assertTrue(sent.success);
            // The QR is built from the seller, the tax number, date and time joined by "T", and
            // both totals with two decimals, so 115.0 becomes "115.00".
            assertEquals(QRBarcodeEncoder.encode(new Seller("محطة الوقود"), new TaxNumber("300000000000003"),
                    new InvoiceDate("2024-01-31T10:15:00"), new InvoiceTotalAmount("115.00"), new InvoiceTaxAmount("15.00")), sent.qr);

            invoice.remove("TaxNumber");
            invoice.getJSONObject("Keys").remove("secret");
            ZatcaHelper.SendResult refused = ZatcaHelper.sendInvoice(invoice);
            assertFalse(refused.success);
            // Both gaps are reported, one per line, the missing key before the missing field.
            assertEquals("- [MISSING_KEY] Keys.secret is required\n- [MISSING_FIELD] TaxNumber is required", refused.errorMessage);
        } finally {
            gateway.stop();
        }
        ZatcaHelper.SendResult down = ZatcaHelper.sendInvoice(invoice);
        assertFalse(down.success);
        assertTrue(down.errorMessage, down.errorMessage.startsWith("تعذر الاتصال بسيرفر الارسال : "));
    }
}
