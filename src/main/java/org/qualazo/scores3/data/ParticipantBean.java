/*
 * Plain holder for a participant's name, mail and built-in avatar index.
 */
package org.qualazo.scores3.data;

public class ParticipantBean {
	public String name;
	public String mail;
	public int avatarId;

	public ParticipantBean(String contactName, String mail, int avatarId) {
		super();
		this.name = contactName;
		this.mail = mail;
		this.avatarId = avatarId;
	}
}
