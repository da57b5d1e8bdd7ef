/*
 * Sends one multipart/form-data POST with two text fields followed by one file field and returns
 * the reply body. upload writes the body by hand over HttpURLConnection. Each part opens with --
 * and a boundary line, carries its Content-Disposition and Content-Type headers and a blank line,
 * then its data, and the body ends with the boundary followed by --. A missing or empty file
 * returns null before any connection is made, and any status other than 200 becomes an
 * IOException.
 */
package com.tallevel.f.service;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.log4j.Logger;

public class MultipartUtility {
    private static final String TAG = "MultipartUtility";
    private static final Logger logger = Logger.getLogger(TAG);

    /**
     * Posts two text fields and one file as multipart/form-data.
     *
     * @param requestURL
     * @param key1
     * @param value1
     * @param key2
     * @param value2
     * @param filekey
     * @param uploadFile
     * @return the response body, or null if the file is missing or empty
     * @throws Exception
     */
    public static String upload(String requestURL, String key1, String value1, String key2, String value2, String filekey, File uploadFile)
            throws Exception {
        String charset = "UTF-8";
        // Both conditions are checked before any network work, so an absent or zero-length file
        // costs no request.
        if (uploadFile.exists() && uploadFile.length() > 0) {
            //the token in the url is not written to the log
            logger.debug("[MultipartUtility]requestURL:" + requestURL.replaceAll("token/[^/]*", "token/***"));
            logger.debug("[MultipartUtility]" + key1 + ":" + value1);
            logger.debug("[MultipartUtility]" + key2 + ":" + value2);
            // The boundary is === plus the current millisecond count plus ===, in the form
            // ===<millis>===; the server splits the body on it, so it must not occur inside any
            // part's data.
            String boundary = "===" + System.currentTimeMillis() + "===";
            logger.debug("[MultipartUtility]boundary:" + boundary);

            URL url = new URL(requestURL);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setUseCaches(false);
            httpConn.setDoOutput(true); // indicates POST method
            httpConn.setDoInput(true);
            httpConn.setRequestMethod("POST");
            httpConn.setRequestProperty("Connection", "Keep-Alive");
            httpConn.setRequestProperty("Cache-Control", "no-cache");
            // Connect and read timeouts are 60 000 ms each, and the caller's thread blocks up to
            // these limits.
            httpConn.setConnectTimeout(1000 * 60);
            httpConn.setReadTimeout(1000 * 60);
            httpConn.setRequestProperty(
                    "Content-Type", "multipart/form-data; boundary=" + boundary);

            // Getting the output stream opens the connection, so every request property above must
            // be set before this line.
            DataOutputStream outputStream = new DataOutputStream(httpConn.getOutputStream());

            //1st
            String formFieldName = key1;
            String lineEnd = "\r\n";
            String twoHyphens = "--";
            // writeBytes writes each char as its low byte only, so field names, values and the
            // file name arrive intact only when they are plain ASCII.
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"" + formFieldName + "\"" + lineEnd);
            outputStream.writeBytes("Content-Type: text/plain; charset=" + charset + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(value1);
            outputStream.writeBytes(lineEnd);
            //2nd
            String formFieldName2 = key2;
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"" + formFieldName2 + "\"" + lineEnd);
            outputStream.writeBytes("Content-Type: text/plain; charset=" + charset + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(value2);
            outputStream.writeBytes(lineEnd);
            //3rd
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            String fileField = filekey;
            String uploadFilename = uploadFile.getName();

            // Only the file's own name is sent as filename, never its directory path.
            outputStream.writeBytes("Content-Disposition: form-data; name=\"" + fileField
                    + "\"; filename=\"" + uploadFilename + "\"");
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes("Content-Type: application/octet-stream" + lineEnd);
            outputStream.writeBytes("Content-Transfer-Encoding: binary" + lineEnd);
            outputStream.writeBytes(lineEnd);
            // Debug-only listing of the folder holding the file being sent; failures here are
            // logged at debug level and do not affect the upload.
            if (logger.isDebugEnabled())
            {
                try {
                    String state = Environment.getExternalStorageState();
                    logger.debug("list files:storage state is " + state);
                    if ("mounted".equals(state)) {
                        logger.debug("list files:storage MEDIA_MOUNTED: true");
                    } else {
                        logger.debug("list files:storage MEDIA_MOUNTED: false");
                    }
                    logger.debug("list files:current uploading file:"+uploadFile.getName());
                    logger.debug("list files:folderpath:"+uploadFile.getParent());
                    File folder = new File(uploadFile.getParent());
                    if(!folder.exists()){logger.debug("list files:folder not exists");}
                    String[] files = folder.list();
                    if(files!=null && files.length>0){
                        for(String f:files){
                            logger.debug("list files:"+f);
                        }
                    }else{
                        logger.debug("list files:folder is empty");
                    }
                } catch (Exception e) {
                    logger.debug("list files:error occurred,"+e.getMessage());
                }
            }
            FileInputStream fileInputStream = new FileInputStream(uploadFile);

            int bytesAvailable = fileInputStream.available();
            logger.debug("[MultipartUtility]img first bytesAvailable:"+bytesAvailable);

            //copy the file in chunks of at most 3MB
            int bufferSize = Math.min(bytesAvailable, 3*1024*1024);
            byte[] buffer = new byte[bufferSize];
            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            int writtenLength = 0;
            while (bytesRead > 0) {
                outputStream.write(buffer, 0, bytesRead);
                writtenLength += bytesRead;
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, 3*1024*1024);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }
            logger.debug("[MultipartUtility]bytes written img size:"+writtenLength);

            // The CRLF ends the file data, and the boundary with a trailing -- closes the
            // multipart body.
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            // close streams
            outputStream.close();
            fileInputStream.close();


            String response = "";

            // Only 200 counts as success; a 201 or a 500 both throw, and no body is returned in
            // those cases.
            int status = httpConn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        httpConn.getInputStream()));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without separators, so a multi-line reply comes back as one
                    // line; the callers shown only search it with contains.
                    response += line;
                }
                reader.close();
                httpConn.disconnect();
            } else {
                throw new IOException("Server returned non-OK status: " + status);
            }

            return response;
        }
        // Reached for a missing file or one of length 0; the caller gets null rather than an
        // exception.
        logger.debug("[MultipartUtility]uploadFile not exist or length = 0");
        return null;
    }
}
