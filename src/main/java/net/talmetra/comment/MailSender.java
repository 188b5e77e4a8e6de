/*
 * Sends plain-text mail through one JavaMail Session, built once from the host, port 25 and the
 * auth flag. The authenticator always returns the given account, but JavaMail asks it only when
 * mail.smtp.auth is true.
 */
package net.talmetra.comment;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a plain-text mail through an SMTP server (port 25), logging in with the given account when
 * auth is set.
 */
public class MailSender {
	public static final int PORT = 25;
	private Session mSession;

	public MailSender(String host, final String user, final String pwd, boolean auth) {
		Properties props = new Properties();
		props.put("mail.smtp.host", host);
		props.put("mail.smtp.port", String.valueOf(PORT));
		props.put("mail.smtp.auth", String.valueOf(auth));
		mSession = Session.getInstance(props, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(user, pwd);
			}
		});
	}

	/**
	 * Each call builds a new message and sends it with Transport.send, which connects per call. A
	 * malformed from or to address throws before anything is sent.
	 */
	public void sendMail(String subject, String body, String from, String to) throws Exception {
		MimeMessage message = new MimeMessage(mSession);
		message.setFrom(new InternetAddress(from));
		message.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
		// UTF-8 is set explicitly so that Chinese subjects and bodies are encoded correctly.
		message.setSubject(subject, "UTF-8");
		message.setText(body, "UTF-8");
		message.setSentDate(new Date());
		Transport.send(message);
	}
}
