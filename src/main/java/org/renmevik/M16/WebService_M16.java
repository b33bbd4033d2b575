/*
 * Sends SOAP 1.2 requests to web methods in the tempuri.org namespace and reads a JSON object out
 * of the first property of each response body. WS75 turns a picture file into a base64 string and
 * sends it through MyHttpTransportSE. That transport writes the request body in chunks and reports
 * each chunk's byte count to the listener; WS75 then hands the UploadResult to onComplete.
 * getEnvelopeLength serializes an envelope with the same properties without sending it, giving a
 * byte total to set against those chunk counts. Each web call first clears the inherited error
 * fields, and WS311 turns any error it records into a thrown Exception.
 */
package org.renmevik.M16;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.renmevik.M16.M16_Model.UploadResult;
import org.renmevik.M16.M16_Presenter.IProgressListener;
import org.renmevik.util.CCallWebServices;
import org.renmevik.util.CCommon;
import org.renmevik.util.CMD5;
import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.ServiceConnection;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class WebService_M16 extends CCallWebServices{

	public Context mContext;
	
	public long mFileLength = 0;
	
	/**
     * 初始化
     */
    public WebService_M16(Context context) {
    	mContext = context;
    }

    /**
     * 計算傳輸byte數
     */
    public static int getEnvelopeLength(Context context, String methodName, String hospitalID, String useridno, String ptchtno, String pictcom, String taskName) {
		// Builds the envelope with the same property names and order as WS75, so pictcom should be
		// the base64 text that WS75 would send. Returns 0 when pictcom is null or empty, and also
		// when serialization throws an IOException.
		int lengthofEnvelope = 0;
		// 設定SoapEnvelope
		if (pictcom == null || pictcom.equals("")) {
			return 0;
		} else {
			SoapObject request = new SoapObject("http://tempuri.org/", methodName);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					  SoapEnvelope.VER12);
			envelope.dotNet = true;
			
			request.addProperty("hospitalID", hospitalID);
			request.addProperty("language", mLanguage);
			request.addProperty("useridno", useridno);
			request.addProperty("ptchtno", ptchtno);
			request.addProperty("pictcom", pictcom);
			request.addProperty("authKey", CMD5.getAuthKey());
			
			envelope.setOutputSoapObject(request);

			try {
				lengthofEnvelope = myCreateRequestData(envelope, "UTF-8").length;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return lengthofEnvelope;
	}
    
    /**
     * 將SoapEnvelope序列化為request資料
     * @param envelope		要序列化的envelope
     * @param encoding		編碼
     * @return				request資料
     * @throws IOException
     */
	public static byte[] myCreateRequestData(SoapEnvelope envelope, String encoding)  throws IOException{
	  // The 256 KiB starting capacity saves repeated regrowth when large base64 payloads are
	  // serialized; the buffer still grows past it as needed.
	  ByteArrayOutputStream bos = new ByteArrayOutputStream(256*1024);
	  XmlSerializer xw = new KXmlSerializer();
	  xw.setOutput(bos, encoding);
	  envelope.write(xw);
	  xw.flush();
	  // The trailing CR LF adds 2 bytes, and these count in the length that getEnvelopeLength
	  // reports.
	  bos.write('\r');
	  bos.write('\n');
	  bos.flush();

	  return bos.toByteArray();
	}
    
    /**
	 * 
	 * @param hospitalID			醫院別
	 * @param useridno				使用者id
	 * @param ptchtno				病歷號
	 * @param filePath				上傳檔案
	 * @param flag					上傳flag
	 * @param taskName				工作名稱
	 * @param listener				上傳進度及結果通知
	 * @return						上傳是否成功
	 */
    public Boolean WS75(String hospitalID, String useridno, String ptchtno, String filePath ,int flag, String taskName, final IProgressListener listener) {
		
		// The error fields are cleared so that values left by an earlier call cannot be read as
		// this call's outcome.
		String serviceURL = getWebServicesURL("");
		strErrorID = "";
		strErrMsg = "";
		strNotices = "";
		
		UploadResult bean = new UploadResult();
		bean.hospitalID = hospitalID;
		bean.ptchtno = ptchtno;
		bean.useridno = useridno;
		bean.filePath = filePath;
		bean.flag = flag;
		
		SoapObject request = new SoapObject("http://tempuri.org/", "WS75");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		envelope.dotNet = true;

		String base64Str = "";
    	try {
    		
    		// Any exception here is only logged and leaves base64Str empty, so the check below
    		// reports it as a missing file.
    		base64Str = CCommon.base64Picture(filePath, 1280, true);
    		
        } catch (Exception e) {
        	Log.e("WS75_ERROR", e.toString());
        	e.printStackTrace();
        	Log.e(e.toString(), filePath);
        }
		
		// No request is sent in this case. Every return path of this method calls onComplete
		// exactly once before returning. flag is only copied into the result and is never sent.
		if(base64Str == null || base64Str.equals("")){
			
			bean.isOK = false;
			bean.msg = "file is null";
			listener.onComplete(bean);
			return false;
		}
		
		request.addProperty("hospitalID", hospitalID);
		request.addProperty("language", mLanguage);
		request.addProperty("useridno", useridno);
		request.addProperty("ptchtno", ptchtno);
		request.addProperty("pictcom", base64Str);	
		request.addProperty("authKey", CMD5.getAuthKey());	
		envelope.setOutputSoapObject(request);

		// Uses a 30000 ms timeout; the custom transport passes per-chunk write progress to the
		// listener.
		HttpTransportSE androidHttpTransport = new MyHttpTransportSE(serviceURL, 30000, taskName, listener);

		List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
		headerList.add(new HeaderProperty("Connection", "close"));
		
		try {
			androidHttpTransport.call("http://tempuri.org/WS75", envelope, headerList);
			SoapObject response = (SoapObject)envelope.bodyIn;
			JSONObject json = new JSONObject(response.getProperty(0).toString());				
			// A non-string isSuccess raises a ClassCastException, which the generic catch below
			// records as Err01.
			if (((String) getObjectFromJson(json,"isSuccess")).equals("Y")) {
				bean.isOK = true;
				bean.msg = "";
				listener.onComplete(bean);
				return true;
			}else {
					strErrorID = "ErrUser";
					// The key read here is "Message"; if it is absent, getString throws a
					// JSONException, and the generic catch overwrites ErrUser with Err01.
					strErrMsg = json.getString("Message");
				}
		} catch (SocketTimeoutException e) {
			strErrorID = "Err03"; // Time Out
			strErrMsg = "System Error 1\n" + e.toString();
		} catch (Exception e) {
			strErrorID = "Err01"; // System Error
			strErrMsg = "System Error 2\n" + e.toString();
		}
		// Reached after a service-side refusal or either catch; strErrMsg becomes the result's
		// message.
		bean.isOK = false;
		bean.msg = strErrMsg;
		listener.onComplete(bean);
		return false;
	}
    
    /**
     * 查詢病歷號
     * @param hospitalID	醫院別
     * @param SQO			查詢條件
     * @return				病歷號，查無資料時為null
     * @throws Exception
     */
    public String WS311(String hospitalID, String SQO) throws Exception {
		// Returns the CHTNO of the first resultList entry. An empty or missing list returns null
		// with strErrorID set to Err01 and throws nothing, because the return happens before the
		// throw check at the end.
		String serviceURL = getWebServicesURL("");
		strErrorID = "";
		strErrMsg = "";
		strNotices = "";
		String CHTNO = null;
		// Envelope
		SoapObject request = new SoapObject("http://tempuri.org/", "WS311");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				  SoapEnvelope.VER12);
		envelope.dotNet = true;
		request.addProperty("hospitalID", hospitalID);
		// HOSID is sent with the same value as hospitalID.
		request.addProperty("HOSID", hospitalID);
		request.addProperty("language", mLanguage);
		request.addProperty("SQO", SQO);
		request.addProperty("authKey", CMD5.getAuthKey());
		envelope.setOutputSoapObject(request);

		// Uses the stock transport with its default timeout and no progress reporting.
		HttpTransportSE androidHttpTransport = new HttpTransportSE(serviceURL);
		List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
		headerList.add(new HeaderProperty("Connection", "close"));
		try {

			androidHttpTransport.call("http://tempuri.org/WS311", envelope, headerList);
			SoapObject response = (SoapObject)envelope.bodyIn;
			
			JSONObject json = new JSONObject(response.getProperty(0).toString());
			
			if (((String) getObjectFromJson(json,"isSuccess")).equals("Y")) {
				JSONArray resultList = (JSONArray) getObjectFromJson(json, "resultList");
				// A first entry without CHTNO makes getString throw; the generic catch then
				// records it as WS311 and the method throws.
				if (resultList != null && resultList.length() > 0)
					CHTNO = resultList.getJSONObject(0).getString("CHTNO");
				else {
					strErrorID = "Err01"; // Data error
					return null;
				}
			} else {
				strErrorID = "WS311";
				strErrMsg = json.getString("message");
			}
		} catch (SocketTimeoutException e) {
			strErrorID = "Timeout"; // Time Out
			strErrMsg = e.toString();
		} catch (Exception e) {
			Log.e("WS311", "error" + e.getMessage(), e);
			strErrorID = "WS311"; // System Error
			strErrMsg = e.toString();
		}
		// Any recorded error ends in an exception; for example, a timeout produces a message that
		// starts with "Timeout: java.net.SocketTimeoutException".
		if (strErrorID != null && !strErrorID.equals("")) {
			throw new Exception(strErrorID + ": " + strErrMsg);
		}
		return CHTNO;
	}

    /**
     * Replaces the ksoap2 call so that the request body is streamed in fixed-size chunks and each
     * written chunk is reported to mListener, which must not be null.
     */
    public class MyHttpTransportSE extends HttpTransportSE{
    	
    	public String mTaskName;
    	public IProgressListener mListener;
    	
        public MyHttpTransportSE(String url, int timeout, String taskName, IProgressListener listener) {
            super(url,timeout);
            mTaskName = taskName;
            mListener = listener;
        }
        
        @Override
        public List call(String soapAction, SoapEnvelope envelope, 
                List headers, File outputFile) 
                throws IOException, XmlPullParserException {
            // A null action becomes an empty quoted string.
            if (soapAction == null)
                soapAction = "\"\"";
            // 建立byte[]型態的requestData
            byte[] requestData = createRequestData(envelope, "UTF-8");   // encoding
            // 存放Http Request時所傳送的資料
            requestDump = debug ? new String(requestData) : null;
            responseDump = null;
            // 建立一個Connection
            ServiceConnection connection = getServiceConnection();

            connection.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
            // 由於SOAP通訊過程必須使用POST，並依照SOAP1.1/1.2格式指定內容的傳遞
            // 所以在此需設定SOAPAction以及Content-Type
            if(envelope.version != SoapSerializationEnvelope.VER12){
            	connection.setRequestProperty("SOAPAction", soapAction);
            }

            if(envelope.version == SoapSerializationEnvelope.VER12)
                connection.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8");
            else
                connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");

            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setRequestProperty("Content-Length", ""+requestData.length);
            // Fixed-length streaming makes the connection stream the body instead of buffering it,
            // so the declared length must match requestData.length exactly.
            connection.setFixedLengthStreamingMode(requestData.length);
            // Caller headers are applied after the defaults, so a caller header with the same key
            // replaces the default value.
            if (headers != null) {
                for (int i = 0; i < headers.size(); i++) {
                    HeaderProperty hp = (HeaderProperty) headers.get(i);
                    connection.setRequestProperty(hp.getKey(), hp.getValue());
                }
            }

            connection.setRequestMethod("POST");
            List retHeaders = null;
            boolean gZippedContent = false;
            // 8192 is the read buffer size used when the response has no usable content-length
            // header.
            int contentLength = 8192;

            // 開始從connection對應的OutputSteam寫入資料
            OutputStream os = connection.openOutputStream();
            
            // A 300000-byte body is written as 131070, 131070 and 37860 bytes, which gives three
            // onUpdate calls.
            byte[] buffer = new byte[131070];
            ByteArrayInputStream in = new ByteArrayInputStream(requestData);
            
	        int len = 0,total = 0;
            try {
                // 分段寫入並回報每段寫入的byte數
                while ((len = in.read(buffer)) != -1) {
                	total += len;
                	os.write(buffer, 0, len);
               
                   // onUpdate receives the size of this chunk, not the running total, so the
                   // listener must add the counts itself.
                   mListener.onUpdate(len);
                }
                os.flush();
                os.close();
            } catch (IOException e) {
                // A failed write releases the connection, as a failed read does below.
                connection.disconnect();
                throw e;
            }

            in.close();
            InputStream is;
            try {
                // A non-200 status is thrown inside this try, so it reaches the catch below, which
                // opens the error stream.
                int status = connection.getResponseCode();
                if (status != 200) {
                    throw new IOException("HTTP request failed, HTTP status: " + status);
                }
                // 取得回傳的HttpHeader
                retHeaders = connection.getResponseProperties();
                for (int i = 0; i < retHeaders.size(); i++) {
                    HeaderProperty hp = (HeaderProperty) retHeaders.get(i);
                    if (hp.getKey() == null)
                        continue;
                    if (hp.getKey().equalsIgnoreCase("content-length")) {
                        if(hp.getValue() != null)
                            try{
                                // A content-length value that cannot be parsed falls back to 8192.
                                contentLength = Integer.parseInt(hp.getValue());
                            }catch(NumberFormatException nfe){
                                contentLength = 8192;
                            }
                    }
                    if (hp.getKey().equalsIgnoreCase("Content-Encoding")) {
                        if (hp.getValue().equalsIgnoreCase("gzip")) {
                            gZippedContent = true;
                            // The break ends the header scan, so a content-length header listed
                            // after a gzip Content-Encoding is never read.
                            break;
                        }
                    }
                }
                is = connection.openInputStream();
                is = new BufferedInputStream(is, contentLength);
                if (gZippedContent) {
                    // 判別是否為gZip型態壓縮檔案
                    is = getUnZippedInputStream(is);
                }
            } catch (IOException e) {
                // 讀取error string
                is = connection.getErrorStream();
                is = new BufferedInputStream(is, contentLength);
                if (gZippedContent) {
                    is = getUnZippedInputStream(is);
                }
                if(debug && is != null)
                    is = readDebug(is, contentLength, outputFile);
                connection.disconnect();
                throw e;
            }
            // With debug on, the whole body is read first so that responseDump can be filled, and
            // parseResponse then reads the stored bytes.
            parseResponse(envelope, debug ? readDebug(is, contentLength, outputFile) : is);
            return retHeaders;
        }
        
        /**
         * Copies the stream in 256-byte reads into outputFile, or into memory when outputFile is
         * null. It then sets responseDump, closes the source and returns a new stream over the
         * stored bytes.
         */
        private InputStream readDebug(InputStream is, int contentLength,File outputFile) throws IOException{
            OutputStream bos = outputFile != null ? new FileOutputStream(
                   outputFile) : new ByteArrayOutputStream(
                   contentLength > 0 ? contentLength : 256*1024);
           byte[] buf = new byte[256];
           while (true) {
               int rd = is.read(buf, 0, 256);
               if (rd == -1)
                   break;
               bos.write(buf, 0, rd);
           }
           bos.flush();
           buf = bos instanceof ByteArrayOutputStream ? ((ByteArrayOutputStream) bos)
                   .toByteArray() : buf;
           responseDump = new String(buf);
           is.close();
           return new ByteArrayInputStream(buf);
       }
        /**
         * Returns the stream as-is if it is already a GZIPInputStream and wraps it otherwise; the
         * callers here always pass a BufferedInputStream, so it is always wrapped.
         */
        private InputStream getUnZippedInputStream(InputStream is) throws IOException{
            try{
                return (GZIPInputStream) is;
            }catch(ClassCastException cce){
                return  new GZIPInputStream(is);
            }
        }
    }
    
}
