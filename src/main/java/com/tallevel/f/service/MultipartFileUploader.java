/*
 * Uploads queued images that were split into parts, resuming where an earlier run stopped. upload
 * reads the resize-image directory from the resource service's ServiceInfo. Each subdirectory
 * there is one image's part folder, named after the image and sitting beside that image's .jpg
 * file. For images registered in the imageupload preferences, a stored successful reply means only
 * the leftover folder is deleted. Otherwise the parts are posted in sorted name order through
 * MultipartUtility, and each accepted part is renamed with a .success suffix. The last part's
 * reply either stores the response and renames the image, or re-splits the image for a later run.
 */
package com.tallevel.f.service;

import android.content.Context;
import android.os.Environment;

import com.tallevel.f.cordova.plugin.FileTransfer;
import com.tallevel.f.utils.SharePreferenceUtil;
import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.domain.ServiceInfo;
import com.hp.smartmobile.service.IResourceManager;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.lingala.zip4j.exception.ZipException;

import org.apache.log4j.Logger;

public class MultipartFileUploader {

    private static final String TAG = "MultipartFileUploader";
    private static final Logger logger = Logger.getLogger(TAG);

    /**
     * Works on the caller's thread and blocks for each HTTP request up to MultipartUtility's
     * timeouts; nothing is returned, and outcomes are only logged and left on disk as renamed or
     * deleted files.
     */
    public static void upload(Context context) {
            // The cast assumes RESOURCE_SERVICE is registered and is an IResourceManager.
            IResourceManager resMgr = (IResourceManager) SmartMobile.singleton().getServiceLocator().lookupService("RESOURCE_SERVICE");
            ServiceInfo ser = resMgr.getServiceInfo();
            String IMAGE_PATH = ser.getResizeImagePath();
            logger.debug("getResizeImagePath : " + IMAGE_PATH);

            File image_folder = null;
            // The File constructor throws only for a null path, which this catch turns into a null
            // folder and so into the not-exists branch at the end.
            try {
                image_folder = new File(IMAGE_PATH);
            } catch (Exception e) {
                logger.error("create IMAGE_PATH to File failed.", e);
            }

            if (image_folder != null && image_folder.exists()) {
                // Only subdirectories are queue entries, so the .jpg and .success.jpg files beside
                // them are skipped; listFiles returns null on an I/O error, which the null check
                // further down tolerates.
                File[] upload_queue_folders = image_folder.listFiles(new FileFilter() {
                    public boolean accept(File pathname) {
                        if (pathname.isDirectory()) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });

                // Diagnostic listing that runs only when debug logging is on; mounted is the value
                // of Environment.MEDIA_MOUNTED, and any failure here is logged at debug level and
                // ignored.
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
                        logger.debug("list files:folderpath:"+image_folder);
                        if(!image_folder.exists()){logger.debug("list files:folder not exists");}
                        String[] files = image_folder.list();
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

                if (upload_queue_folders != null && upload_queue_folders.length > 0) {
                    for (File tmp_img_folder : upload_queue_folders) {
                        //each folder holds the split parts of the image with the same name
                        String imgname = tmp_img_folder.getName();
                        logger.debug("uploading " + imgname + ".jpg ...");

                        //only images registered for upload are processed
                        Set<String> already_returned = SharePreferenceUtil.getStringSet(context, "imageupload", imgname, null);
                        // A missing preference entry yields null, so the folder stays on disk
                        // untouched and is seen again on the next run.
                        if (already_returned != null) {
                            // Both values are looked up by image name: targetUrl is the base for
                            // every part's request below, and response is the last stored server
                            // reply, if any.
                            String targetUrl = FileTransfer.getTargetUrlFromSp(context, imgname);
                            String response = FileTransfer.getResponseFromSp(context, imgname);

                            if (response != null && response.contains("\"errCode\":0") && response.contains("\"photo\":\"http://")) {
                                //already uploaded, only the tmp parts are left
                                deleteFolder(tmp_img_folder);
                            } else {
                                //upload img as normal
                                logger.debug("step 1: split tmp folder is:" + tmp_img_folder);
                                String[] tmpfiles = null;
                                boolean hasSuccessPart = false;
                                try {
                                    logger.debug("step 2: if there was tmp part uploaded success before");
                                    if (tmp_img_folder.exists()) {
                                        logger.debug("tmp folder already exists.");
                                        List<String> tmpfilesList = new ArrayList<String>();
                                        String[] existTmpFiles = tmp_img_folder.list();
                                        // Sorting fixes the send order, which decides which part
                                        // is first and last. Files ending in .success only set
                                        // hasSuccessPart and are not sent again. If list returns
                                        // null, the sort throws, the catch logs it and tmpfiles
                                        // stays null, so nothing is uploaded for this image.
                                        java.util.Arrays.sort(existTmpFiles);
                                        for (String existTmpFile : existTmpFiles) {
                                            if (existTmpFile.endsWith(".success")) {
                                                hasSuccessPart = true;//a part was already uploaded before
                                            } else {
                                                tmpfilesList.add(existTmpFile);
                                            }
                                        }
                                        tmpfiles = new String[tmpfilesList.size()];
                                        tmpfiles = tmpfilesList.toArray(tmpfiles);
                                        if (logger.isDebugEnabled()) {
                                            if (tmpfiles != null) {
                                                for (String tmpfile : tmpfiles) {
                                                    logger.debug("\nalready exists tmp file:" + tmpfile);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    logger.error("tring to split files failed,return uploadERROR", e);
                                }

                                //upload split img
                                logger.debug("step 3: upload split img tmp files.");
                                // A folder holding only .success files gives an empty array, so
                                // nothing is sent and the folder remains.
                                if (tmpfiles != null && tmpfiles.length > 0) {
                                    int filecount = tmpfiles.length;
                                    logger.debug("split tmp files count:" + filecount);
                                    for (int i = 0; i < filecount; i++) {
                                        int index = 2;
                                        try {
                                            String splitfilename = tmpfiles[i];
                                            logger.debug("uplading tmp file:" + splitfilename);

                                            // The index field tells the server the part's
                                            // position. Example with three pending parts and no
                                            // earlier success: i=0 gives 1, i=1 gives 2, i=2 gives
                                            // -1. A single pending part gets -1 because the
                                            // last-part test comes first, and after an earlier
                                            // success the first pending part gets 2.
                                            if (i == filecount - 1) {
                                                index = -1;//last tmp part
                                            } else if (i == 0 && !hasSuccessPart) {
                                                index = 1;//first tmp part, and no part uploaded success before.
                                            } else {
                                                index = 2; //middle tmp part, or first part uploaded before.
                                            }
                                            //replace the token in the target url with the current one
                                            String requestUrl = targetUrl.substring(0, targetUrl.indexOf("token/") + 6) + SharePreferenceUtil.getString(context, "imageupload", "token") + targetUrl.substring(targetUrl.indexOf("/type/"));
                                            // Returns null without sending when the part file is
                                            // missing or empty, and throws on a non-200 status; a
                                            // throw is logged by the catch below and the loop
                                            // moves to the next part.
                                            String responseString = MultipartUtility.upload(requestUrl,
                                                    "fullfilename",
                                                    splitfilename,
                                                    "index",
                                                    String.valueOf(index),//first 1, middle 2, last -1
                                                    "photo",
                                                    new File(tmp_img_folder.getPath() + File.separator + splitfilename));
                                            logger.debug("responseString:" + responseString);
                                            // Any reply containing the text success marks the part
                                            // done; the .success suffix keeps it out of the next
                                            // run's pending list and sets hasSuccessPart there.
                                            if (responseString != null && responseString.contains("success")) {
                                                try {
                                                    //rename tmp part to success
                                                    File from = new File(tmp_img_folder.getPath() + File.separator + splitfilename);
                                                    File to = new File(tmp_img_folder.getPath() + File.separator + splitfilename + ".success");
                                                    if (from.exists()) {
                                                        from.renameTo(to);
                                                        logger.debug("renamed tmp part " + splitfilename + " to success");
                                                    }
                                                } catch (Exception q) {
                                                    logger.error("rename tmp part failed", q);
                                                }
                                            }

                                            logger.debug("MultipartFileUploaderstep 5, if last tmp part uploaded success,rename original img file to success, resolve H5 duplicate upload problem.");
                                            //last part uploaded success: store the response
                                            if (index == -1 && responseString.contains("\"errCode\":0")) {
                                                FileTransfer.setResponseToSp(context, imgname, responseString);

                                                //rename original img to success
                                                File imgfile = new File(tmp_img_folder.getParentFile().getPath()
                                                                + File.separator + tmp_img_folder.getName() + ".jpg");
                                                if(imgfile.exists()) {
                                                    File to = new File(imgfile.getParentFile().getPath() + File.separator + imgname + ".success" + ".jpg");
                                                    if (imgfile.exists()) {//check file is exist
                                                        imgfile.renameTo(to);
                                                        logger.debug("renamed original img file");
                                                    }
                                                }

                                                logger.debug("step 6, return uploadOK to H5\uff0c deleted tmp files");
                                                logger.debug("return uploadOK");
                                                // Deleting the folder inside the loop is harmless
                                                // because index -1 occurs only on the final
                                                // iteration.
                                                deleteFolder(new File(tmp_img_folder.getPath()));
                                            }//if last tmp not uploaded success, re-split it.
                                            else if (index == -1) {
                                                logger.debug("reupload after last tmp uploaded, and return failed");
                                                File imgfile = new File(tmp_img_folder.getParentFile().getPath()
                                                        + File.separator + tmp_img_folder.getName() + ".jpg");
                                                if(imgfile.exists()) {
                                                    String tmp_parent_path = imgfile.getParentFile().getPath() + File.separator + imgname;
                                                    deleteFolder(tmp_img_folder);
                                                    //split again
                                                    String tmp_path = tmp_parent_path + File.separator + imgname + ".zip";//group with same img name
                                                    // The zip path lies inside a directory named after
                                                    // the image, so mkdirs recreates the folder just
                                                    // deleted, and the next scan finds it again as a
                                                    // queue entry.
                                                    new File(tmp_path).getParentFile().mkdirs();
                                                    // A ZipException from this call lands in the
                                                    // dedicated catch below, which logs it only when
                                                    // debug is enabled.
                                                    FileTransfer.CreateSplitZipFile(context, tmp_path, imgfile.getPath(), null);
                                                }else{
                                                    // Without the original .jpg there is nothing to
                                                    // rebuild from, so the part folder is kept as is and
                                                    // only diagnostics are logged.
                                                    logger.error("[reupload] img "+imgname+".jpg not exists");
                                                    File imgRenamedfile = new File(tmp_img_folder.getParentFile().getPath()
                                                            + File.separator + tmp_img_folder.getName() + ".success" + ".jpg");
                                                    if(!imgRenamedfile.exists()){
                                                        logger.error("[reupload] and "+imgname+".success.jpg also not exists");
                                                    }
                                                    if (logger.isDebugEnabled()) {
                                                        try {
                                                            String state = Environment.getExternalStorageState();
                                                            logger.debug("list files:storage state is " + state);
                                                            if ("mounted".equals(state)) {
                                                                logger.debug("list files:storage MEDIA_MOUNTED: true");
                                                            } else {
                                                                logger.debug("list files:storage MEDIA_MOUNTED: false");
                                                            }
                                                            logger.debug("list files:folderpath:"+image_folder);
                                                            if(!image_folder.exists()){logger.debug("list files:folder not exists");}
                                                            String[] files = image_folder.list();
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
                                                }
                                            }
                                        } catch (ZipException ee) {
                                            if (logger.isDebugEnabled()) {
                                                logger.error("MultipartFileUploader", ee);
                                            }
                                        } catch (Exception ex) {
                                            logger.error("MultipartFileUploader", ex);
                                        }
                                    } //end of for loop of split files
                                }//end of "if split img tmp files not empty"
                            }//end of "else not uploaded yet"
                        }

                    }//end of "for upload_queue_folders"
                }// and of "upload_queue_folders not empty"
            } else {
                // Covers a null or missing path; an existing but empty directory takes the branch
                // above and simply finds no folders.
                logger.debug("upload folder " + IMAGE_PATH + " empty or not exists");
            }

    }

    /**
     * Deletes only the folder's direct children and then the folder; delete results are ignored,
     * so a nested subdirectory that still holds files is left in place, and the folder itself then
     * remains too.
     */
    private static void deleteFolder(File tmp_folder) {
        if (tmp_folder.exists() && tmp_folder.isDirectory()) {
            String[] children = tmp_folder.list();
            if (children != null && children.length > 0) {
                for (int k = 0; k < children.length; k++) {
                    new File(tmp_folder, children[k]).delete();
                }
            }
            tmp_folder.delete();
            logger.debug("deleted tmp_folder: " + tmp_folder);
        }
    }

}
