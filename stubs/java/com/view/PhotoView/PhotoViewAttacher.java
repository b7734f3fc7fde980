/* Stand-in for PhotoView's PhotoViewAttacher (not the real library): the app never attaches one, it only cleans up. */
package com.view.PhotoView;

public class PhotoViewAttacher {
	public void cleanup() {
	}
}
