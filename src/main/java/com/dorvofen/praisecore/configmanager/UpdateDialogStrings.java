/*
 * Holds the texts for the app update dialog and the messages for registration errors. The public
 * mutable fields start empty and are filled only by loadLocalizedStrings, which chooses the
 * English, Spanish or Portuguese set by the default locale's language. The dialog message texts
 * embed the appNamePlaceholder token where the app's name would appear in the sentence.
 */
package com.dorvofen.praisecore.configmanager;

import java.util.Locale;

class UpdateDialogStrings {

	/**
	 * Static and empty until loadLocalizedStrings runs, so one set of values is shared by every
	 * user of the class for the whole process.
	 */
	public static String updateTitle = "";
	public static String appNoun = "";
	public static String updateButtonText = "";
	public static String laterButtonText = "";
	public static String upgradeButtonText = "";
	public static String updateMessage = "";
	public static String upgradeMessage = "";

	// Error messages
	public static final String errorNotInitialized = "Please call initialize Praise Config Manager in the Application "
			+ "before making a register.";
	public static final String errorListenerNull = "PRAISEConfigManagerListener cannot be null "
			+ "when you call register.";
	public static final String errorRegisterFailed = "Failed to register PRAISE Core, please check if the following: \n\n"
			+ " Internet connection is enable, Internet permissions is enable, app is created on the right "
			+ "PRAISE server, the SDK App Id is correct.";
	public static final String errorListenerNotSet = "Listener is not set.";

	/**
	 * Concatenated into the message constants below when the class is initialized, so each of
	 * those texts contains this token literally.
	 */
	public static final String appNamePlaceholder = "NNN"; 
	
	/**
	 * Each language defines the same seven texts, one per public field, so adding a language means
	 * adding seven constants and one branch below.
	 */
	private static final String titleUpdateEn = "Please Update Your App";
	private static final String appWordEn = "the app";
	private static final String buttonUpdateEn = "Update";
	private static final String buttonLaterEn = "Later";
	private static final String buttonUpgradeEn = "Upgrade";
	private static final String messageNewVersionEn = "A new version of " 
			+ appNamePlaceholder + " is available.";
	private static final String messageUpgradeEn = "We've made some great improvements to "
			+ appNamePlaceholder + ". Unfortunately your version is no longer supported.\n\n" +
			"Please upgrade to the new, enhanced version to continue using.";
	
	private static final String titleUpdateEs = "Por favor, actualice su aplicaci\ufffdn";
	private static final String appWordEs = "la aplicaci\ufffdn";
	private static final String buttonUpdateEs = "Actualizar";
	private static final String buttonLaterEs = "M\ufffds Tarde";
	private static final String buttonUpgradeEs = "Mejorar";
	private static final String messageNewVersionEs = "Una nueva versi\ufffdn de " 
			+ appNamePlaceholder + " est\ufffd disponible.";
	private static final String messageUpgradeEs = "Hemos hecho grandes mejoras a la " 
			+ appNamePlaceholder + ". Desafortunadamente su versi\ufffdn ya no es compatible.\n\n" +
			"Por favor actualice a la versi\ufffdn nueva y mejorada para seguir utilizando.";
	
	private static final String titleUpdatePt = "Por favor, atualize sua aplica\ufffd\ufffdo.";
	private static final String appWordPt = "a aplica\ufffd\ufffdo";
	private static final String buttonUpdatePt = "Atualizar";
	private static final String buttonLaterPt = "M\ufffdis Tarde";
	private static final String buttonUpgradePt = "Melhorar";
	private static final String messageNewVersionPt = "Uma nova vers\ufffdo da " 
			+ appNamePlaceholder + " est\ufffd dispon\ufffdvel.";
	private static final String messageUpgradePt = "Fizemos algumas grandes melhorias para a " 
			+ appNamePlaceholder + ". Infelizmente, a vers\ufffdo n\ufffdo \ufffd mais suportada.\n\n" +
			"Por favor, atualize para a vers\ufffdo nova e melhorada para continuar usando.";
	

	public static void loadLocalizedStrings() {

		// getLanguage returns the language code alone, for example "es" for a Spanish locale of
		// any country, so the checks below ignore the region.
		String language = Locale.getDefault().getLanguage();
		
		// Only en, es and pt are matched; for fr, no branch runs and the fields keep what they
		// held before, which is empty strings on first use. A later call after a locale change
		// reassigns all seven fields.
		if (language.equals("en")) {

			updateTitle = titleUpdateEn;
			appNoun = appWordEn;
			updateButtonText = buttonUpdateEn;
			laterButtonText = buttonLaterEn;
			upgradeButtonText = buttonUpgradeEn;
			updateMessage = messageNewVersionEn;
			upgradeMessage = messageUpgradeEn;

		} else if (language.equals("es")) {

			updateTitle = titleUpdateEs;
			appNoun = appWordEs;
			updateButtonText = buttonUpdateEs;
			laterButtonText = buttonLaterEs;
			upgradeButtonText = buttonUpgradeEs;
			updateMessage = messageNewVersionEs;
			upgradeMessage = messageUpgradeEs;

		} else if (language.equals("pt")) {

			updateTitle = titleUpdatePt;
			appNoun = appWordPt;
			updateButtonText = buttonUpdatePt;
			laterButtonText = buttonLaterPt;
			upgradeButtonText = buttonUpgradePt;
			updateMessage = messageNewVersionPt;
			upgradeMessage = messageUpgradePt;
		}
	}

}
