/*
 * Enumerates event kinds, each paired with a label string that toString returns in place of the
 * constant name. Every label here is spelled exactly like its constant, so toString and name()
 * currently give the same text for all of them.
 */
package com.seldedex.android.support.events;

public enum EventType {

	ApplicationInstall("ApplicationInstall"),
	ApplicationUpdate("ApplicationUpdate"),
	InstallReferrerReceived("InstallReferrerReceived"),
	WidgetPicked("WidgetPicked"),
	WidgetDeleted("WidgetDeleted"),
	WidgetResized("WidgetResized"),
	SearchStep("SearchStep"),
	SearchBoxPopulated("SearchBoxPopulated"),
	SearchHistoryUpdate("SearchHistoryUpdate"),
	SettingsUpdate("SettingsUpdate"),
	DocView("DocView"),
	ApplicationRating("ApplicationRating"),
	Error("Error"),
	ApplicationActivation("ApplicationActivation"),
	DefaultApplicationUpdate("DefaultApplicationUpdate"),
	DefaultSearchUpdate("DefaultSearchUpdate"),
	WidgetUpdate("WidgetUpdate"),
	ShortcutUpdate("ShortcutUpdate"),
	Heartbeat("Heartbeat"),
	ApplicationUpdateStep("ApplicationUpdateStep"),
	ApplicationSession("ApplicationSession"),
	ScreenView("ScreenView"),
	TransactionTiming("TransactionTiming"),
	SessionTabUsage("SessionTabUsage"),
	CardTapped("CardTapped"),
	CardImpression("CardImpression"),
	CardResized("CardResized"),
	CardDeleted("CardDeleted"),
	CardPicked("CardPicked");

	/**
	 * Set once by the constructor and returned unchanged by toString, so a new constant must pass
	 * its label explicitly.
	 */
	private String label;

	private EventType(String label) {
		this.label = label;
	}

	@Override
	public final String toString() {
		return this.label;
	}
}
