/*
 * Reads, validates and builds the credential set for an invoice gateway and posts invoices to it.
 * parseKeys pulls a JSON object out of loosely formatted text, searches it for privateKey,
 * binarySecurityToken and secret, and normalizes the result to KEY_FIELDS. loadSavedKeys applies
 * it to the text stored by DataBaseHelper, and buildKeys falls back to those saved keys when its
 * arguments lack a required field. putCustomerAddress fills missing address parts with
 * placeholders, and sendInvoice posts the invoice and returns a SendResult whose error text comes
 * from extractError.
 */
package com.brinero.sharedpos.modules.zatca;

import android.content.Context;
import android.database.Cursor;

import com.brinero.sharedpos.modules.sales.dbservice.DataBaseHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZatcaHelper {

    /**
     * These are the output keys of parseKeys; each one appears in the normalized object, as an
     * empty string when the source lacks it.
     */
    private static final String[] KEY_FIELDS = new String[]{
            "privateKey", "publicKey", "binarySecurityToken", "requestID", "secret"
    };

    /**
     * Returns null for null, blank or non-JSON text, or when no object holds the three required
     * fields. Example: 'saved: {"data":{"privateKey":"p","binarySecurityToken":"t","secret":"s"}}
     * ok' is cut to the span between the first '{' and the last '}'. The search then finds the
     * inner object at depth 1, and the result has those three values plus an empty publicKey and
     * requestID.
     */
    public static JSONObject parseKeys(String keys){
        if(keys==null)return null;

        String text=keys.trim();
        if(text.isEmpty())return null;

        //لو النص فيه أي كلام زيادة قبل أو بعد الـ JSON نأخذ بس محتوى الأقواس
        if(!text.startsWith("{")){
            int start=text.indexOf('{');
            if(start<0)return null;
            text=text.substring(start);
        }
        // The cut happens only when a '}' lies after position 0; with none (end -1), the text is
        // parsed as it stands and fails.
        int end=text.lastIndexOf('}');
        if(end>0)text=text.substring(0,end+1);

        JSONObject root;
        try{root=new JSONObject(text);}catch(Exception e){return null;}

        JSONObject keyObject=findKeysObject(root,0);
        if(keyObject==null)return null;

        //تطبيع الحقول : أي حقل ناقص يبقى فارغ
        JSONObject normalized=new JSONObject();
        try{
            for(String field:KEY_FIELDS)normalized.put(field,keyObject.optString(field,""));
        }catch(Exception e){return null;}

        //لازم privateKey + binarySecurityToken + secret يتواجدوا عشان يكون الـ JSON صالح
        if(normalized.optString("privateKey").isEmpty()||normalized.optString("binarySecurityToken").isEmpty()||normalized.optString("secret").isEmpty())return null;
        return normalized;
    }

    //بيدور بالعمق (لحد مستوى 4) عن أي object فيه الحقول الجوهرية
    private static JSONObject findKeysObject(JSONObject obj,int depth){
        // At each level the five wrapper names are tried in the listed order, and the first match
        // is returned, so a match under Keys wins over one under data.
        if(obj==null||depth>4)return null;
        // Only these three keys are required; publicKey and requestID may be missing and become
        // empty in parseKeys.
        if(obj.has("privateKey")&&obj.has("binarySecurityToken")&&obj.has("secret"))return obj;

        String[] nestedNames=new String[]{"Keys","keys","data","Data","apiResponse"};
        for(String name:nestedNames){
            JSONObject nested=obj.optJSONObject(name);
            if(nested!=null){
                JSONObject found=findKeysObject(nested,depth+1);
                if(found!=null)return found;
            }
        }
        return null;
    }

    /**
     * A failure while opening the database or reading the stored text gives null, the same as text
     * that parseKeys rejects.
     */
    public static JSONObject loadSavedKeys(Context context){
        try{
            DataBaseHelper db=new DataBaseHelper(context);
            String keys=db.getZatcaKeys();
            return parseKeys(keys);
        }catch(Exception e){
            return null;
        }
    }

    public static boolean hasSavedKeys(Context context){
        return loadSavedKeys(context)!=null;
    }

    /**
     * If privateKey, binarySecurityToken or secret is null or blank, valid saved keys replace all
     * five arguments. When nothing valid is saved, the arguments are used anyway, with nulls
     * turned into empty strings, so the result can lack required values. Non-null values are
     * stored untrimmed.
     */
    public static JSONObject buildKeys(Context context,String privateKey,String publicKey,String binarySecurityToken,String requestID,String secret){
        if(privateKey==null||privateKey.trim().isEmpty()||binarySecurityToken==null||binarySecurityToken.trim().isEmpty()||secret==null||secret.trim().isEmpty()){
            JSONObject saved=loadSavedKeys(context);
            if(saved!=null)return saved;
        }

        JSONObject keys=new JSONObject();
        try{
            keys.put("privateKey",privateKey==null?"":privateKey);
            keys.put("publicKey",publicKey==null?"":publicKey);
            keys.put("binarySecurityToken",binarySecurityToken==null?"":binarySecurityToken);
            keys.put("requestID",requestID==null?"":requestID);
            keys.put("secret",secret==null?"":secret);
        }catch(Exception ignored){}
        return keys;
    }

    /**
     * Returns true as soon as any row from getallZatca holds integer 1 at column index 6. No rows,
     * no such row, or an exception gives false, and the cursor is closed in each case.
     */
    public static boolean isAutoSendEnabled(DataBaseHelper db){
        Cursor res=null;
        try{
            res=db.getallZatca();
            if(res==null||res.getCount()<=0)return false;
            while(res.moveToNext()){
                if(res.getInt(6)==1)return true;
            }
        }catch(Exception ignored){
        }finally{
            if(res!=null)res.close();
        }
        return false;
    }

    /**
     * When customerName is not blank, it looks the customer up with getomla and reads STREET, CITY
     * and POSTALZONE if those columns exist and are not null.
     */
    public static void putCustomerAddress(JSONObject sendData,DataBaseHelper db,String customerName,String fallbackAddress){
        String street="";
        String city="";
        String postal="";

        Cursor res=null;
        try{
            if(customerName!=null&&!customerName.trim().isEmpty()){
                res=db.getomla(customerName);
                if(res!=null&&res.moveToFirst()){
                    int streetIndex=res.getColumnIndex("STREET");
                    int cityIndex=res.getColumnIndex("CITY");
                    int postalIndex=res.getColumnIndex("POSTALZONE");

                    if(streetIndex>=0&&!res.isNull(streetIndex))street=res.getString(streetIndex);
                    if(cityIndex>=0&&!res.isNull(cityIndex))city=res.getString(cityIndex);
                    if(postalIndex>=0&&!res.isNull(postalIndex))postal=res.getString(postalIndex);
                }
            }
        }catch(Exception ignored){
        }finally{
            if(res!=null)res.close();
        }

        // Example: with no customer row and fallbackAddress "Main Rd", the street becomes "Main
        // Rd", the city "Customer City" and the postal code "12345".
        if(street==null||street.trim().isEmpty())street=fallbackAddress!=null&&!fallbackAddress.trim().isEmpty()?fallbackAddress:"street";
        if(city==null||city.trim().isEmpty())city="Customer City";
        if(postal==null||postal.trim().isEmpty())postal="12345";

        try{
            sendData.put("CustomerStreetName",street.trim());
            // The building number is always the fixed "1234", and the one city value fills both
            // the subdivision and the city fields.
            sendData.put("CustomerBuildingNumber","1234");
            sendData.put("CustomerCitySubdivisionName",city.trim());
            sendData.put("CustomerCityName",city.trim());
            sendData.put("CustomerPostalZone",postal.trim());
        }catch(Exception ignored){}
    }

    /**
     * This is a blocking network call. Success needs HTTP 200 and, when the body is JSON, a
     * "status" of 200 too; a missing status counts as the HTTP code. Example: HTTP 200 with
     * {"status":400} is a failure, and its message comes from extractError.
     */
    public static SendResult sendInvoice(JSONObject sendData){
        SendResult result=new SendResult();
        HttpURLConnection connection=null;

        try{
            URL url=new URL(SEND_INVOICE_URL);
            connection=(HttpURLConnection)url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type","application/json");
            connection.setRequestProperty("Accept","application/json");
            // The timeouts are in milliseconds: 30 s to connect and 90 s to read.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(90000);
            connection.setDoOutput(true);

            //إرسال الجسم كـ UTF-8 عشان أي عربي أو رموز خاصة يتعبى صح
            try(OutputStream os=connection.getOutputStream()){
                byte[] input=sendData.toString().getBytes(StandardCharsets.UTF_8);
                os.write(input,0,input.length);
            }

            int responseCode=connection.getResponseCode();
            String responseStr=readBody(connection,responseCode);
            result.rawResponse=responseStr;

            JSONObject json=null;
            try{json=new JSONObject(responseStr);}catch(Exception ignored){json=null;}

            int status=json!=null?json.optInt("status",responseCode):responseCode;

            if(json!=null){
                JSONObject data=json.optJSONObject("data");
                // The QR value is taken whenever data.QRBASE64 is present, even when the send
                // counts as failed.
                if(data!=null)result.qr=data.optString("QRBASE64","");
            }

            if(responseCode==200&&status==200){
                result.success=true;
            }else{
                result.success=false;
                result.errorMessage=extractError(responseStr);
                // When extractError finds nothing because the body is empty, the message falls
                // back to the HTTP code plus any raw body.
                if(result.errorMessage.isEmpty())result.errorMessage="HTTP "+responseCode+(!responseStr.isEmpty()?" : "+responseStr:"");
            }
        }catch(Exception e){
            result.success=false;
            //لو الرسالة مش متاحة نأخذ وصف الـ exception كبديل
            String msg=e.getMessage();
            if(msg==null)msg=e.toString();
            result.errorMessage="تعذر الاتصال بسيرفر الارسال : "+msg;
            // This made-up body uses the same errors-array shape the server uses, so rawResponse
            // can always go through extractError. escape keeps quotes and backslashes in the
            // message from breaking the JSON.
            result.rawResponse="{\"status\":0,\"errors\":[{\"message\":\""+escape(result.errorMessage)+"\"}]}";
        }finally{
            if(connection!=null)connection.disconnect();
        }

        return result;
    }

    /**
     * Reads the error stream for codes of 400 and above and the normal stream otherwise, trying
     * the other when the first is missing or throws. It returns an empty string when neither
     * stream is available. Lines are trimmed and joined with no separator, so a multi-line body
     * comes back as one line.
     */
    private static String readBody(HttpURLConnection connection,int responseCode){
        InputStream inputStream;
        try{
            inputStream=responseCode>=400?connection.getErrorStream():connection.getInputStream();
            if(inputStream==null)inputStream=connection.getInputStream();
        }catch(Exception e){
            inputStream=connection.getErrorStream();
        }

        if(inputStream==null)return"";

        StringBuilder response=new StringBuilder();
        try(BufferedReader br=new BufferedReader(new InputStreamReader(inputStream,StandardCharsets.UTF_8))){
            String responseLine;
            while((responseLine=br.readLine())!=null)response.append(responseLine.trim());
        }catch(Exception ignored){}
        return response.toString();
    }

    private static String escape(String value){
        if(value==null)return"";
        // Backslashes are escaped first, so the backslashes added for quotes are not doubled
        // again.
        return value.replace("\\","\\\\").replace("\"","\\\"");
    }

    //نقرأ رد السيرفر (JSON او نص عادي) ونرجع رسالة خطأ مفهومة للمستخدم
    public static String extractError(String body){
        // Blank input gives an empty string, and text that is not JSON is returned as it is.
        if(body==null)return"";
        String text=body.trim();
        if(text.isEmpty())return"";

        JSONObject json;
        try{json=new JSONObject(text);}catch(Exception notJson){return text;}

        // Messages are collected in this order: validation errors and warnings, then reporting and
        // clearance status, then the top-level errors and Errors arrays. The message, Message or
        // title field is used only if none of these is found, then a non-zero status. If there is
        // still nothing, the original text is returned.
        StringBuilder sb=new StringBuilder();

        JSONObject data=json.optJSONObject("data");
        if(data!=null){
            JSONObject validation=data.optJSONObject("ValidationResults");
            if(validation!=null){
                appendMessages(sb,validation.optJSONArray("ErrorMessages"),"خطأ");
                appendMessages(sb,validation.optJSONArray("WarningMessages"),"تحذير");
            }

            String reportingStatus=data.optString("ReportingStatus","");
            String clearanceStatus=data.optString("ClearanceStatus","");
            // The literal "null" is skipped because optString turns a JSON null into that text.
            if(!reportingStatus.isEmpty()&&!reportingStatus.equals("null"))sb.append("حالة الابلاغ : ").append(reportingStatus).append("\n");
            if(!clearanceStatus.isEmpty()&&!clearanceStatus.equals("null"))sb.append("حالة الاعتماد : ").append(clearanceStatus).append("\n");
        }

        appendMessages(sb,json.optJSONArray("errors"),null);
        appendMessages(sb,json.optJSONArray("Errors"),null);

        if(sb.length()==0){
            String msg=json.optString("message","");
            if(msg.isEmpty())msg=json.optString("Message","");
            if(msg.isEmpty())msg=json.optString("title","");
            if(!msg.isEmpty())sb.append(msg).append("\n");
        }

        if(sb.length()==0){
            int status=json.optInt("status",0);
            if(status!=0)sb.append("رد السيرفر بحالة : ").append(status).append("\n");
        }

        if(sb.length()==0)return text;
        return sb.toString().trim();
    }

    /**
     * Each item becomes a line "- [code] message", with the message from Message or message and
     * the code from Code, code or id. An object with no message is written whole, a non-object is
     * written as its string form, and blank lines are skipped. Example:
     * {"code":"BR-01","message":"x"} with a null prefix gives "- [BR-01] x".
     */
    private static void appendMessages(StringBuilder sb,JSONArray arr,String prefix){
        if(arr==null)return;
        for(int i=0;i<arr.length();i++){
            Object item=arr.opt(i);
            String line;
            if(item instanceof JSONObject){
                JSONObject m=(JSONObject)item;
                String msg=m.optString("Message","");
                if(msg.isEmpty()||msg.equals("null"))msg=m.optString("message","");
                String code=m.optString("Code","");
                if(code.isEmpty()||code.equals("null"))code=m.optString("code","");
                if(code.isEmpty()||code.equals("null"))code=m.optString("id","");
                if(msg.isEmpty()||msg.equals("null"))msg=m.toString();
                line=(code.isEmpty()||code.equals("null")?"":"["+code+"] ")+msg;
            }else{
                line=String.valueOf(item);
            }
            if(line.trim().isEmpty())continue;
            if(prefix!=null)sb.append(prefix).append(" : ");
            sb.append("- ").append(line.trim()).append("\n");
        }
    }

    /**
     * Both addresses can be overridden with the zatca.url system property; the invoice endpoint
     * adds a fixed path to that base.
     */
    public static final String SEND_INVOICE_URL=System.getProperty("zatca.url","https://invoice-gateway.example")+"/api/Zatca/SendInvoice/1";
    public static final String BASE_URL=System.getProperty("zatca.url","https://invoice-gateway.example");

    /**
     * This holds the outcome of sendInvoice; its strings start empty rather than null.
     */
    public static class SendResult{
        public boolean success;
        public String qr="";
        public String rawResponse="";
        public String errorMessage="";
    }

    public interface Callback{
        void onResult(SendResult result);
    }
}
