package com.welverix.fruitmadness;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This is an interface for a class that provides File IO.
 */
public interface FileIO {

	/**
	 * Read a file from the assets folder.
	 */
    InputStream readAsset(String fileName) throws IOException ;
    
    /**
	 * Read a file from the storage folder.
	 */
    InputStream readFile(String fileName) throws IOException ;
    
    /**
	 * Write a file to the storage folder.
	 */
    OutputStream writeFile(String fileName) throws IOException ;
}
