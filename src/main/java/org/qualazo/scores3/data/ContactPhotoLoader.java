package org.qualazo.scores3.data;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import java.util.HashMap;

import org.qualazo.scores3.R;

/**
 * Caches one bitmap per contact id for the life of this loader. A null is cached for contacts
 * without a photo, so each contact is looked up only once.
 */
public class ContactPhotoLoader {
	private HashMap<Long, Bitmap> cache = new HashMap<Long, Bitmap>();

	/**
	 * Checks if a certain contact was already looked up. This function only look for photo in cache
	 * @param contactId	: contact identifier to check
	 * @return boolean <em>true</em> if its photo, or null for none, is cached and <em>false</em> if not yet
	 */
	public boolean hasPhoto(long contactId) {
		return cache.containsKey(contactId);
	}
	
	/**
	 * Returns the photo associated with this contact
	 * @param context	: current context
	 * @param contactId	: contact identifier to retrieve photo
	 * @return the photo picture in a bitmap form, null if the contact has no photo
	 */
	public Bitmap getContactPhoto(Context context, long contactId) {
		// Uses containsKey rather than a null check, so a cached null is returned without
		// reloading.
		if ( cache.containsKey(contactId) )
			return cache.get(contactId);
		else
			return loadContactPhoto(context, contactId);
	}
	
	/**
	 * Loads the contact photo from its id
	 * @param context	: current application context
	 * @param contactId	: contact identifier to load
	 * @return the contact bitmap picture
	 * @throws RuntimeException
	 */
	private Bitmap loadContactPhoto(Context context, long contactId) throws RuntimeException {
		Bitmap bPhoto = null;
		Uri photoURI = getPhotoUri(context, contactId);
		// Avatar edge length in pixels, taken from a dimension resource.
		int pixelSize = (int) context.getResources().getDimension(R.dimen.contact_loader_avatar);
		
		
		if ( photoURI != null ) {
			System.gc();
			// Decoding failures are swallowed. The value cached is whatever bPhoto holds at that
			// point, null if the failure came before createBitmap.
			try {
				Drawable photoDrawable = new BitmapDrawable(MediaStore.Images.Media.
                    getBitmap(context.getContentResolver(),
                            photoURI));
				// The photo is stretched onto a square of pixelSize at 2 bytes per pixel, e.g. 96
				// px gives 18432 bytes.
				bPhoto = Bitmap.createBitmap(pixelSize, pixelSize, Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(bPhoto);
				photoDrawable.setBounds(0, 0, pixelSize, pixelSize);
				photoDrawable.draw(canvas);
				System.gc();
			} catch (Exception e) {
			}
			cache.put(contactId, bPhoto);
		} else {
			cache.put(contactId, null);
		}
			
		return bPhoto;
	}
	
	/**
	 * Get the contact photo URI from its identifier
	 * @param ctx		: current application context
	 * @param contactId	: contact identifier
	 * @return the contact photo Uri, null if the contact has no photo
	 */
	private Uri getPhotoUri(Context ctx, long contactId) {
		Uri photoUri;
		// The photo URI is built from the id alone. It is returned only when the query below finds
		// a Photo data row for the contact.
		photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cur = ctx.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.Data.CONTACT_ID + "=" + contactId + " AND "
                       + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);

        // A null cursor is treated the same as no photo.
        if (cur != null) {
            try {
                if (cur.moveToFirst()) {
                    return photoUri;
                }
            } finally {
                cur.close();
            }
        }
        return null;
	}
}
