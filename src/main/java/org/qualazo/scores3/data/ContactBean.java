/*
 * Plain holder for one contact's id, display name, mail address and an avatar bitmap set after
 * construction.
 */
package org.qualazo.scores3.data;

import android.graphics.Bitmap;

/**
 * 
 * Data model mapping a contact
 *
 */
public class ContactBean {

	public Long contactId;
	public String contactName;
	public String mail;
	public Bitmap avatar;
	
	public ContactBean(Long contactId, String contactName, String mail) {
		this.contactId = contactId;
		this.contactName = contactName;
		this.mail = mail;
	}
}
