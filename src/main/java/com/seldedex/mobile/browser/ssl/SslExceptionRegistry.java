/*
 * Holds one shared registry of SSL error messages, SSL exception domain suffixes and exempt hosts.
 * It is built lazily from the resources of the first context passed to getInstance. errorMessages
 * maps SslError codes to localized text. The two sets start empty and are public, so callers add
 * entries that matchesDomainSuffix and isExemptHost then check.
 */
package com.seldedex.mobile.browser.ssl;

import android.content.Context;
import android.net.http.SslError;

import com.seldedex.mobile.browser.util.BrowserUtils;
import com.seldedex.mobile.browser.utl.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

// Holds exception domain suffixes, exempt hosts and SSL error messages
public final class SslExceptionRegistry {
	private static SslExceptionRegistry instance;

	public HashSet<String> domainSuffixes;
	public HashSet<String> exemptHosts;
	/**
	 * Keys are boxed Integer error codes, so lookups must pass an Integer.
	 */
	public Map<Number, String> errorMessages;

	private SslExceptionRegistry(Context context) {
		domainSuffixes = new HashSet<>();
		exemptHosts = new HashSet<>();
		errorMessages = new HashMap<>();
		// SSL certificate error messages
		errorMessages.put(SslError.SSL_DATE_INVALID, context.getResources().getString(R.string.ssl_date_invalid));
		errorMessages.put(SslError.SSL_EXPIRED, context.getResources().getString(R.string.ssl_expired));
		errorMessages.put(SslError.SSL_IDMISMATCH, context.getResources().getString(R.string.ssl_idmismatch));
		errorMessages.put(SslError.SSL_INVALID, context.getResources().getString(R.string.ssl_invalid));
		errorMessages.put(SslError.SSL_NOTYETVALID, context.getResources().getString(R.string.ssl_notyetvalid));
		errorMessages.put(SslError.SSL_UNTRUSTED, context.getResources().getString(R.string.ssl_untrusted));
	}

	public static SslExceptionRegistry getInstance(Context context) {
		// Only the first context is used, and later calls return the same registry whatever
		// context they pass.
		if (instance == null) instance = new SslExceptionRegistry(context);
		return instance;
	}

	public final boolean matchesDomainSuffix(final String url) {
		if (url != null) {
			// The leading dot makes suffix "example.com" match "example.com" and "a.example.com"
			// but not "badexample.com". The host is lowercased, so suffixes must be stored in
			// lowercase.
			final String fqdnDot = "." + BrowserUtils.getHost(url).toLowerCase();
			for (final String dlg : domainSuffixes) {
				if (fqdnDot.endsWith("." + dlg)) return true;
			}
		}
		return false;
	}

	public final boolean isExemptHost(final String url) {
		// Compares the whole string given against the set, with no host extraction.
		return exemptHosts.contains(url);
	}
}
