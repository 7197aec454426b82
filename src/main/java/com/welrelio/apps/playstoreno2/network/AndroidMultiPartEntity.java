/*
 * Wraps a multipart entity so that writing its body reports progress: writeTo passes the target
 * stream through a CountingOutputStream, which forwards each write and then tells the listener the
 * running byte total. Each constructor hands its arguments to the matching superclass constructor
 * and keeps the listener. A new counter is made on every writeTo call, so a second write-out
 * starts again from zero. With a null listener the bytes still pass through, but nothing is
 * counted or reported.
 */
package com.welrelio.apps.playstoreno2.network;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class AndroidMultiPartEntity extends MultipartEntity {
    
    public AndroidMultiPartEntity(ProgressListener l) { 
    	super(); 
    	this.listener = l; 
    }
 
    public AndroidMultiPartEntity(HttpMultipartMode mode, ProgressListener l) { 
    	super(mode); 
    	this.listener = l; 
    }
 
    public AndroidMultiPartEntity(HttpMultipartMode mode, final String boundary, final Charset charset, ProgressListener l) { 
    	super(mode, boundary, charset); 
    	this.listener = l; 
    }
 
    
    private final ProgressListener listener;
    
    @Override 
    public void writeTo(final OutputStream outstream) throws IOException {
    	// The counter is created here rather than held in a field, so the total always starts at 0
    	// for this write-out.
    	super.writeTo(new CountingOutputStream(outstream, this.listener));
    }
    public static class CountingOutputStream extends FilterOutputStream {
 
    	private final ProgressListener listener;
    	private long transferred;
 
    	public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
    		super(out); 
    		this.listener = listener;
    		this.transferred = 0;
    	}
 
    	/**
    	 * Without this override FilterOutputStream would send a block one byte at a time through
    	 * write(int); here the block goes to out whole and the listener is called once per block.
    	 */
    	public void write(byte[] b, int off, int len) throws IOException {
    		out.write(b, off, len);
    		if(this.listener != null) { 
    			this.transferred += len; 
    			// The listener gets the cumulative total, not the chunk size: writes of 100 and
    			// then 50 bytes report 100 and then 150.
    			this.listener.transferred(this.transferred);
    		}
    	}
 
    	public void write(int b) throws IOException {
    		out.write(b);
    		if(this.listener != null) { 
    			this.transferred++; 
    			this.listener.transferred(this.transferred);
    		}
    	}

    }
    /**
     * Called after each write with the number of bytes written so far in the current write-out.
     */
    public interface ProgressListener {
    	void transferred(long num);
    }
    
}
