package com.briratec.bang.upload;

import java.io.File;
import java.util.Map;

/**
 * Interface to enable a request to perform a multipart upload. 
 */
public interface MultiPartRequest {
    /**
     * Text parts, keyed by part name.
     */
    public Map<String, String> getStringUploads();
    public void addStringUpload(String name, String value);
    
    /**
     * File parts, keyed by part name.
     */
    public Map<String, File> getFileUploads();
    public void addFileUpload(String name, File file);
}
