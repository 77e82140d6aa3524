package si.garleno.picktolight.ui.strings

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import java.util.Locale
import si.garleno.picktolight.data.repository.AppError
import si.garleno.picktolight.data.repository.ErrorContext
import si.garleno.picktolight.data.repository.LicenseIssue

// Shared by every language; must be initialised before the string sets below.
private val MEDICAL_CODE_TITLES =
    listOf("GS1 (DataMatrix, GS1-128, QR) – UDI", "GS1 Digital Link", "HIBC – UDI", "IFA / securPharm – UDI", "PZN", "Code 32 (AIC)")

// ── Slovenian ─────────────────────────────────────────────────────────────────
val SlovenianStrings = AppStrings(
    tabFlash    = "Blisk",
    tabLink     = "Poveži",
    tabUnlink   = "Odveži",
    tabSettings = "Nastavitve",

    flashScannerHint   = "Skeniraj za blisk",
    flashLabelLabel    = "Cenovka ali izdelek",
    flashStopButton    = "Ustavi bliskanje",
    flashingLabel      = "Bliskanje...",
    flashedLabel       = "Blisk cenovke",
    flashedProduct     = "Blisk izdelka",

    linkTitle          = "Poveži cenovko",
    linkSubtitle       = "Skeniraj cenovko, nato izdelek (ali obratno)",
    linkLabelLabel     = "Črtna koda cenovke",
    linkProductLabel   = "ID izdelka",
    linking            = "Povezujem...",
    linked             = "Povezano",
    linkFailed         = "Napaka pri povezovanju",
    linkWaitingLabel   = "Cenovka pripravljena — čakam na skeniranje izdelka",
    linkWaitingProduct = "Izdelek pripravljen — čakam na skeniranje cenovke",

    unlinkTitle    = "Odveži cenovko",
    unlinkSubtitle = "Skeniraj cenovko za odstranitev povezave",
    unlinkLabelHint = "1 črka + 16 številk",
    unlinking      = "Odvezovanje...",
    unlinked       = "Odvezano",
    unlinkFailed   = "Napaka pri odvezovanju",

    settingsTitle             = "Nastavitve",
    settingsConnectionTitle   = "API povezava",
    settingsOnPremise         = "Lokalno",
    settingsPricerPlaza       = "Pricer Plaza",
    settingsOnPremiseDesc     = "Povezava neposredno s strežnikom Pricer Store v vašem omrežju",
    settingsPricerPlazaDesc   = "Povezava z oblačnim najemnikom Pricer Plaza vaše trgovine",
    settingsBaseUrl           = "API URL",
    settingsUsername          = "Uporabniško ime",
    settingsPassword          = "Geslo",
    settingsEnvironment       = "Okolje",
    settingsStoreId           = "ID trgovine",
    settingsClientId          = "ID odjemalca",
    settingsClientSecret      = "Skrivnost odjemalca",
    showPassword              = "Pokaži",
    hidePassword              = "Skrij",
    adminPwdRequired          = "Potrebno je skrbniško geslo",
    adminPwdSetTitle          = "Nastavi skrbniško geslo",
    adminPwdSetMessage        = "Izberite geslo (vsaj 4 znake). Zahtevano bo pred skeniranjem ali spreminjanjem nastavitev povezave.",
    adminPwdRepeatHint        = "Ponovite geslo",
    adminPwdWrong             = "Napačno geslo",
    adminPwdMismatch          = "Gesli se ne ujemata",
    adminPwdTooShort          = "Geslo mora imeti vsaj 4 znake",
    connectionCodeInvalid     = "Neveljavna koda nastavitev povezave",
    adminPwdChangeTitle       = "Spremeni skrbniško geslo",
    adminPwdOldHint           = "Staro geslo",
    adminPwdNewHint           = "Novo geslo",
    adminPwdChanged           = "Skrbniško geslo je spremenjeno",
    settingsFlash             = "Nastavitve bliska",
    settingsFlashColor        = "Barva bliska",
    settingsFlashDuration     = "Trajanje bliska",
    settingsFlashStrength     = "Moč bliska",
    brightnessLabels          = listOf("Nizka", "Pol-nizka", "Pol-močna stroboskopska", "Močna stroboskopska", "Močna"),
    settingsFlashPreset       = "sek",
    settingsAppearance        = "Videz",
    settingsDarkMode          = "Temni način",
    settingsLightMode         = "Svetli način",
    settingsDarkDesc          = "Temna tema aktivna",
    settingsLightDesc         = "Svetla tema aktivna",
    settingsLanguage          = "Jezik",
    langSystem                = "Sistem",
    langEn                    = "Angleščina",
    langSl                    = "Slovenščina",
    langFr                    = "Francoščina",
    langEs                    = "Španščina",
    langIt                    = "Italijanščina",
    langDe                    = "Nemščina",

    medicalTitle                = "Medicinske črtne kode",
    medicalExplainer            = "Iz prebrane kode se uporabi samo koda izdelka (EAN/GTIN). Vklopite formate, ki jih skenirate.",
    medicalCodeTitles           = MEDICAL_CODE_TITLES,
    medicalCodeDescriptions     = listOf(
        "GTIN / EAN iz (01)",
        "GTIN iz povezave v QR kodi",
        "Proizvajalec + izdelek + merska enota",
        "PZN iz PPN, sicer GTIN ali PPN",
        "Nemška Pharmazentralnummer; tudi iz GS1 kod, ki se začnejo s 4150",
        "Italijanska A + 9 števk (na skenerju mora biti vklopljen Code 32)",
    ),
    gtinModeTitle               = "Izpis GTIN",
    gtinModeOptions             = listOf("EAN / UPC kot je natisnjen", "EAN-13", "GTIN-14"),

    showroomTitle              = "Razstavni salon",
    showroomDescription        = "Vsaki etiketi v sistemu pošlje naključno barvo in moč.",
    showroomStart              = "Utripaj z vsemi etiketami",
    showroomStop               = "Ustavi vse utripanje",
    showroomRestarted          = "Utripa %d etiket",
    showroomStopped            = "Ustavljeno: %d etiket",
    showroomNoTags             = "Etiket ni bilo najti",
    showroomDarkActive         = "Razstavni način vklopljen",
    showroomLightActive        = "Razstavni način izklopljen",

    dismiss                    = "Zapri",
    ok                         = "V redu",
    cancel                     = "Prekliči",
    manualInput                = "Ročni vnos",
    closeCamera                = "Zapri kamero",
    cameraPermissionRequired   = "Potrebno je dovoljenje za kamero",

    subscriptionTitle          = "Naročnina",
    subscriptionMessage        = "Za uporabo aplikacije je potrebna aktivna naročnina",
    subscriptionStatus         = "Status naročnine",
    subscriptionActive         = "Aktivna",
    subscriptionInactive       = "Neaktivna",
    subscriptionRequired       = "Naročnina obvezna",
    subscriptionGoSettings     = "Pojdi na nastavitve",
    subscribeButton            = "Naroči se",
    manageSubscription         = "Upravljanje naročnine",
    scanToFlash                = "Skeniraj s kamero",
    scanMessage                = "Usmerite na črtno kodo",
    billingUnavailable         = "Plačilni sistem ni na voljo",
    billingNotReady            = "Plačilni sistem še ni pripravljen, poskusite znova",
    productNotFound            = "Naročniški izdelek ni najden",
    noSubscriptionOffer        = "Ponudba naročnine ni najdena",
    purchaseFailed             = "Nakup ni uspel",

    errorCannotConnect          = "Ni mogoče vzpostaviti povezave s strežnikom Pricer. Preverite API URL v nastavitvah.",
    errorTimeout                = "Zahteva je potekla — strežnik se ne odziva.",
    errorHostNotFound           = "Naslova strežnika ni mogoče najti. Preverite API URL v nastavitvah.",
    errorConnectionLost         = "Povezava je bila prekinjena. Preverite omrežje.",
    errorSsl                    = "Varnostna napaka. Preverite, da API URL uporablja pravilni protokol (http/https).",
    errorGenericConnection      = "Napaka povezave. Preverite omrežje in API URL v nastavitvah.",
    errorBadRequestFlash        = "Neveljavna zahteva. Preverite črtno kodo in poskusite znova.",
    errorBadRequestLink         = "Neveljavna zahteva. Preverite črtno kodo in poskusite znova.",
    errorBadRequestUnlink       = "Neveljavna zahteva. Preverite črtno kodo in poskusite znova.",
    errorUnauthorized           = "Dostop zavrnjen. Preverite podatke za povezavo v nastavitvah.",
    errorForbidden              = "Prepovedano. Vaš račun nima dovoljenja za to dejanje.",
    errorNotFoundFlash          = "Cenovka ali izdelek ni najden v sistemu. Preverite črtno kodo.",
    errorNotFoundLink           = "Cenovka ali izdelek ni najden. Preverite, da sta obe črtni kodi pravilni.",
    errorNotFoundUnlink         = "Cenovka ni najdena ali trenutno ni povezana.",
    errorRequestTimeout         = "Zahteva je potekla. Strežnik se ne odziva.",
    errorConflict               = "Konflikt — ta cenovka je morda že povezana z drugim izdelkom.",
    errorServerError            = "Napaka strežnika Pricer. Poskusite znova ali se obrnite na skrbnika sistema.",
    errorServiceUnavailable     = "Strežnik Pricer je trenutno nedosegljiv. Poskusite znova čez trenutek.",
    errorUnexpected             = "Nepričakovana napaka (%d). Poskusite znova.",
)

/**
 * Every language set passes the same named arguments to AppStrings, so a missing or misspelt field
 * fails to compile rather than showing an empty label. medicalCodeTitles is the one shared
 * MEDICAL_CODE_TITLES list, so the format names look the same in every language. Only the
 * descriptions under them are translated.
 */
val FrenchStrings = AppStrings(
    tabFlash    = "Flash",
    tabLink     = "Lier",
    tabUnlink   = "Délier",
    tabSettings = "Paramètres",

    flashScannerHint   = "Scanner pour flasher",
    flashLabelLabel    = "Étiquette ou produit",
    flashStopButton    = "Arrêter le clignotement",
    flashingLabel      = "Clignotement...",
    flashedLabel       = "Étiquette flashée",
    flashedProduct     = "Article flashé",

    linkTitle          = "Lier l'étiquette",
    linkSubtitle       = "Scannez l'étiquette, puis le produit (ou inversement)",
    linkLabelLabel     = "Code-barres de l'étiquette",
    linkProductLabel   = "ID produit",
    linking            = "Liaison en cours...",
    linked             = "Lié",
    linkFailed         = "Échec de la liaison",
    linkWaitingLabel   = "Étiquette prête — en attente du scan produit",
    linkWaitingProduct = "Produit prêt — en attente du scan étiquette",

    unlinkTitle    = "Délier l'étiquette",
    unlinkSubtitle = "Scannez l'étiquette pour supprimer le lien",
    unlinkLabelHint = "1 lettre + 16 chiffres",
    unlinking      = "Déliage en cours...",
    unlinked       = "Délié",
    unlinkFailed   = "Échec du déliage",

    settingsTitle             = "Paramètres",
    settingsConnectionTitle   = "Connexion API",
    settingsOnPremise         = "Sur site",
    settingsPricerPlaza       = "Pricer Plaza",
    settingsOnPremiseDesc     = "Connexion directe à un serveur Pricer Store sur votre réseau",
    settingsPricerPlazaDesc   = "Connexion au tenant cloud Pricer Plaza de votre magasin",
    settingsBaseUrl           = "URL API",
    settingsUsername          = "Nom d'utilisateur",
    settingsPassword          = "Mot de passe",
    settingsEnvironment       = "Environnement",
    settingsStoreId           = "ID du magasin",
    settingsClientId          = "ID client",
    settingsClientSecret      = "Secret client",
    showPassword              = "Afficher",
    hidePassword              = "Masquer",
    adminPwdRequired          = "Mot de passe administrateur requis",
    adminPwdSetTitle          = "Définir le mot de passe administrateur",
    adminPwdSetMessage        = "Choisissez un mot de passe (au moins 4 caractères). Il sera demandé avant de scanner ou de modifier les paramètres de connexion.",
    adminPwdRepeatHint        = "Répétez le mot de passe",
    adminPwdWrong             = "Mot de passe incorrect",
    adminPwdMismatch          = "Les mots de passe ne correspondent pas",
    adminPwdTooShort          = "Le mot de passe doit comporter au moins 4 caractères",
    connectionCodeInvalid     = "Code de paramètres de connexion invalide",
    adminPwdChangeTitle       = "Modifier le mot de passe administrateur",
    adminPwdOldHint           = "Ancien mot de passe",
    adminPwdNewHint           = "Nouveau mot de passe",
    adminPwdChanged           = "Mot de passe administrateur modifié",
    settingsFlash             = "Paramètres du flash",
    settingsFlashColor        = "Couleur du flash",
    settingsFlashDuration     = "Durée du flash",
    settingsFlashStrength     = "Intensité du flash",
    brightnessLabels          = listOf("Faible", "Semi-faible", "Semi-fort stroboscopique", "Fort stroboscopique", "Fort"),
    settingsFlashPreset       = "sec",
    settingsAppearance        = "Apparence",
    settingsDarkMode          = "Mode sombre",
    settingsLightMode         = "Mode clair",
    settingsDarkDesc          = "Thème sombre actif",
    settingsLightDesc         = "Thème clair actif",
    settingsLanguage          = "Langue",
    langSystem                = "Système",
    langEn                    = "Anglais",
    langSl                    = "Slovène",
    langFr                    = "Français",
    langEs                    = "Espagnol",
    langIt                    = "Italien",
    langDe                    = "Allemand",

    medicalTitle                = "Codes-barres médicaux",
    medicalExplainer            = "Seul le code produit (EAN/GTIN) est extrait du code scanné. Activez les formats que vous scannez.",
    medicalCodeTitles           = MEDICAL_CODE_TITLES,
    medicalCodeDescriptions     = listOf(
        "GTIN / EAN depuis (01)",
        "GTIN depuis le lien QR",
        "Étiqueteur + produit + unité de mesure",
        "PZN depuis le PPN, sinon GTIN ou PPN",
        "Pharmazentralnummer allemand ; aussi depuis les codes GS1 commençant par 4150",
        "Italien A + 9 chiffres (Code 32 requis sur le scanner)",
    ),
    gtinModeTitle               = "Format GTIN",
    gtinModeOptions             = listOf("EAN / UPC tel qu'imprimé", "EAN-13", "GTIN-14"),

    showroomTitle              = "Showroom",
    showroomDescription        = "Envoie une couleur et une intensité aléatoires à chaque étiquette du système.",
    showroomStart              = "Faire clignoter toutes les étiquettes",
    showroomStop               = "Arrêter tous les clignotements",
    showroomRestarted          = "%d étiquettes clignotent",
    showroomStopped            = "%d étiquettes arrêtées",
    showroomNoTags             = "Aucune étiquette trouvée",
    showroomDarkActive         = "Mode showroom activé",
    showroomLightActive        = "Mode showroom désactivé",

    dismiss                    = "Fermer",
    ok                         = "OK",
    cancel                     = "Annuler",
    manualInput                = "Saisie manuelle",
    closeCamera                = "Fermer la caméra",
    cameraPermissionRequired   = "Autorisation de la caméra requise",

    subscriptionTitle          = "Abonnement",
    subscriptionMessage        = "Un abonnement actif est requis pour utiliser cette application",
    subscriptionStatus         = "Statut de l'abonnement",
    subscriptionActive         = "Actif",
    subscriptionInactive       = "Inactif",
    subscriptionRequired       = "Abonnement requis",
    subscriptionGoSettings     = "Aller aux paramètres",
    subscribeButton            = "S'abonner",
    manageSubscription         = "Gérer l'abonnement",
    scanToFlash                = "Scanner avec la caméra",
    scanMessage                = "Pointez vers le code-barres",
    billingUnavailable         = "Facturation indisponible",
    billingNotReady            = "Facturation pas encore prête, réessayez",
    productNotFound            = "Produit d'abonnement introuvable",
    noSubscriptionOffer        = "Aucune offre d'abonnement trouvée",
    purchaseFailed             = "Échec de l'achat",

    errorCannotConnect          = "Impossible de se connecter au serveur Pricer. Vérifiez l'URL de l'API dans les paramètres.",
    errorTimeout                = "La requête a expiré — le serveur ne répond pas.",
    errorHostNotFound           = "Adresse du serveur introuvable. Vérifiez l'URL de l'API dans les paramètres.",
    errorConnectionLost         = "Connexion perdue. Vérifiez votre réseau.",
    errorSsl                    = "Erreur de sécurité. Assurez-vous que l'URL de l'API utilise le bon protocole (http/https).",
    errorGenericConnection      = "Erreur de connexion. Vérifiez votre réseau et l'URL de l'API dans les paramètres.",
    errorBadRequestFlash        = "Requête invalide. Vérifiez le code-barres et réessayez.",
    errorBadRequestLink         = "Requête invalide. Vérifiez le code-barres et réessayez.",
    errorBadRequestUnlink       = "Requête invalide. Vérifiez le code-barres et réessayez.",
    errorUnauthorized           = "Accès refusé. Vérifiez vos identifiants de connexion dans les paramètres.",
    errorForbidden              = "Interdit. Votre compte n'a pas la permission d'effectuer cette action.",
    errorNotFoundFlash          = "Étiquette ou produit introuvable dans le système. Vérifiez le code-barres.",
    errorNotFoundLink           = "Étiquette ou produit introuvable. Vérifiez que les deux codes-barres sont corrects.",
    errorNotFoundUnlink         = "Étiquette introuvable ou non liée actuellement.",
    errorRequestTimeout         = "La requête a expiré. Le serveur ne répond pas.",
    errorConflict               = "Conflit — cette étiquette est peut-être déjà liée à un autre produit.",
    errorServerError            = "Erreur du serveur Pricer. Réessayez ou contactez votre administrateur système.",
    errorServiceUnavailable     = "Le serveur Pricer est temporairement indisponible. Réessayez dans un instant.",
    errorUnexpected             = "Erreur inattendue (%d). Réessayez.",
)

/**
 * The list-valued fields are matched to their titles or options by position, so their order and
 * length must be the same in every language. medicalCodeDescriptions has six entries in the order
 * of MEDICAL_CODE_TITLES: GS1, Digital Link, HIBC, IFA, PZN, Code 32. brightnessLabels has five
 * entries, from the weakest level to the strongest. gtinModeOptions has three: as printed, EAN-13,
 * GTIN-14. Adding a medical format means adding a title and a description for it in every set, at
 * the same index.
 */
val SpanishStrings = AppStrings(
    tabFlash    = "Flash",
    tabLink     = "Vincular",
    tabUnlink   = "Desvincular",
    tabSettings = "Ajustes",

    flashScannerHint   = "Escanear para flashear",
    flashLabelLabel    = "Etiqueta o producto",
    flashStopButton    = "Detener parpadeo",
    flashingLabel      = "Flasheando...",
    flashedLabel       = "Etiqueta flasheada",
    flashedProduct     = "Artículo flasheado",

    linkTitle          = "Vincular etiqueta",
    linkSubtitle       = "Escanee la etiqueta, luego el producto (o viceversa)",
    linkLabelLabel     = "Código de barras de la etiqueta",
    linkProductLabel   = "ID de producto",
    linking            = "Vinculando...",
    linked             = "Vinculado",
    linkFailed         = "Error al vincular",
    linkWaitingLabel   = "Etiqueta lista — esperando escaneo del producto",
    linkWaitingProduct = "Producto listo — esperando escaneo de la etiqueta",

    unlinkTitle    = "Desvincular etiqueta",
    unlinkSubtitle = "Escanee la etiqueta para eliminar el vínculo",
    unlinkLabelHint = "1 letra + 16 dígitos",
    unlinking      = "Desvinculando...",
    unlinked       = "Desvinculado",
    unlinkFailed   = "Error al desvincular",

    settingsTitle             = "Ajustes",
    settingsConnectionTitle   = "Conexión API",
    settingsOnPremise         = "En local",
    settingsPricerPlaza       = "Pricer Plaza",
    settingsOnPremiseDesc     = "Conéctese directamente a un servidor Pricer Store en su red",
    settingsPricerPlazaDesc   = "Conéctese al tenant en la nube Pricer Plaza de su tienda",
    settingsBaseUrl           = "URL API",
    settingsUsername          = "Usuario",
    settingsPassword          = "Contraseña",
    settingsEnvironment       = "Entorno",
    settingsStoreId           = "ID de tienda",
    settingsClientId          = "ID de cliente",
    settingsClientSecret      = "Secreto de cliente",
    showPassword              = "Mostrar",
    hidePassword              = "Ocultar",
    adminPwdRequired          = "Se requiere la contraseña de administrador",
    adminPwdSetTitle          = "Establecer contraseña de administrador",
    adminPwdSetMessage        = "Elija una contraseña (mínimo 4 caracteres). Se pedirá antes de escanear o cambiar los ajustes de conexión.",
    adminPwdRepeatHint        = "Repita la contraseña",
    adminPwdWrong             = "Contraseña incorrecta",
    adminPwdMismatch          = "Las contraseñas no coinciden",
    adminPwdTooShort          = "La contraseña debe tener al menos 4 caracteres",
    connectionCodeInvalid     = "Código de ajustes de conexión no válido",
    adminPwdChangeTitle       = "Cambiar contraseña de administrador",
    adminPwdOldHint           = "Contraseña anterior",
    adminPwdNewHint           = "Nueva contraseña",
    adminPwdChanged           = "Contraseña de administrador cambiada",
    settingsFlash             = "Configuración de flash",
    settingsFlashColor        = "Color del flash",
    settingsFlashDuration     = "Duración del flash",
    settingsFlashStrength     = "Intensidad del flash",
    brightnessLabels          = listOf("Baja", "Semi-baja", "Semi-fuerte estroboscópica", "Fuerte estroboscópica", "Fuerte"),
    settingsFlashPreset       = "seg",
    settingsAppearance        = "Apariencia",
    settingsDarkMode          = "Modo oscuro",
    settingsLightMode         = "Modo claro",
    settingsDarkDesc          = "Tema oscuro activo",
    settingsLightDesc         = "Tema claro activo",
    settingsLanguage          = "Idioma",
    langSystem                = "Sistema",
    langEn                    = "Inglés",
    langSl                    = "Esloveno",
    langFr                    = "Francés",
    langEs                    = "Español",
    langIt                    = "Italiano",
    langDe                    = "Alemán",

    medicalTitle                = "Códigos de barras médicos",
    medicalExplainer            = "Del código escaneado solo se toma el código de producto (EAN/GTIN). Active los formatos que escanea.",
    medicalCodeTitles           = MEDICAL_CODE_TITLES,
    medicalCodeDescriptions     = listOf(
        "GTIN / EAN de (01)",
        "GTIN del enlace QR",
        "Etiquetador + producto + unidad de medida",
        "PZN del PPN; si no, GTIN o PPN",
        "Pharmazentralnummer alemán; también de códigos GS1 que empiezan por 4150",
        "Italiano A + 9 dígitos (requiere Code 32 en el escáner)",
    ),
    gtinModeTitle               = "Formato GTIN",
    gtinModeOptions             = listOf("EAN / UPC como impreso", "EAN-13", "GTIN-14"),

    showroomTitle              = "Showroom",
    showroomDescription        = "Envía un color e intensidad aleatorios a cada etiqueta del sistema.",
    showroomStart              = "Parpadear todas las etiquetas",
    showroomStop               = "Detener todos los parpadeos",
    showroomRestarted          = "%d etiquetas parpadeando",
    showroomStopped            = "%d etiquetas detenidas",
    showroomNoTags             = "No se encontraron etiquetas",
    showroomDarkActive         = "Modo showroom activado",
    showroomLightActive        = "Modo showroom desactivado",

    dismiss                    = "Cerrar",
    ok                         = "Aceptar",
    cancel                     = "Cancelar",
    manualInput                = "Entrada manual",
    closeCamera                = "Cerrar cámara",
    cameraPermissionRequired   = "Se requiere permiso de cámara",

    subscriptionTitle          = "Suscripción",
    subscriptionMessage        = "Se requiere una suscripción activa para usar esta aplicación",
    subscriptionStatus         = "Estado de suscripción",
    subscriptionActive         = "Activa",
    subscriptionInactive       = "Inactiva",
    subscriptionRequired       = "Suscripción requerida",
    subscriptionGoSettings     = "Ir a ajustes",
    subscribeButton            = "Suscribirse",
    manageSubscription         = "Gestionar suscripción",
    scanToFlash                = "Escanear con cámara",
    scanMessage                = "Apunte al código de barras",
    billingUnavailable         = "Facturación no disponible",
    billingNotReady            = "La facturación no está lista, inténtelo de nuevo",
    productNotFound            = "Producto de suscripción no encontrado",
    noSubscriptionOffer        = "No se encontró ninguna oferta de suscripción",
    purchaseFailed             = "Error en la compra",

    errorCannotConnect          = "No se puede conectar con el servidor Pricer. Verifique la URL de la API en Ajustes.",
    errorTimeout                = "La solicitud ha expirado — el servidor no responde.",
    errorHostNotFound           = "No se encontró la dirección del servidor. Verifique la URL de la API en Ajustes.",
    errorConnectionLost         = "Conexión perdida. Verifique su red.",
    errorSsl                    = "Error de seguridad. Asegúrese de que la URL de la API use el protocolo correcto (http/https).",
    errorGenericConnection      = "Error de conexión. Verifique su red y la URL de la API en Ajustes.",
    errorBadRequestFlash        = "Solicitud no válida. Verifique el código de barras e inténtelo de nuevo.",
    errorBadRequestLink         = "Solicitud no válida. Verifique el código de barras e inténtelo de nuevo.",
    errorBadRequestUnlink       = "Solicitud no válida. Verifique el código de barras e inténtelo de nuevo.",
    errorUnauthorized           = "Acceso denegado. Verifique sus credenciales de conexión en Ajustes.",
    errorForbidden              = "Prohibido. Su cuenta no tiene permiso para esta acción.",
    errorNotFoundFlash          = "Etiqueta o producto no encontrado en el sistema. Verifique el código de barras.",
    errorNotFoundLink           = "Etiqueta o producto no encontrado. Asegúrese de que ambos códigos de barras sean correctos.",
    errorNotFoundUnlink         = "Etiqueta no encontrada o no vinculada actualmente.",
    errorRequestTimeout         = "La solicitud ha expirado. El servidor no responde.",
    errorConflict               = "Conflicto — esta etiqueta ya podría estar vinculada a otro producto.",
    errorServerError            = "Error del servidor Pricer. Inténtelo de nuevo o contacte a su administrador del sistema.",
    errorServiceUnavailable     = "El servidor Pricer no está disponible temporalmente. Inténtelo de nuevo en un momento.",
    errorUnexpected             = "Error inesperado (%d). Inténtelo de nuevo.",
)

/**
 * showroomRestarted, showroomStopped and errorUnexpected are format strings with exactly one %d.
 * Its position may move to suit the grammar, as it does here ("%d etichette lampeggiano"). A
 * second placeholder, or a %s, would not match the single integer these strings receive; for
 * errorUnexpected that integer is the code passed to format below.
 */
val ItalianStrings = AppStrings(
    tabFlash    = "Flash",
    tabLink     = "Collega",
    tabUnlink   = "Scollega",
    tabSettings = "Impostazioni",

    flashScannerHint   = "Scansiona per flashare",
    flashLabelLabel    = "Etichetta o prodotto",
    flashStopButton    = "Ferma lampeggio",
    flashingLabel      = "Lampeggio...",
    flashedLabel       = "Etichetta flashata",
    flashedProduct     = "Articolo flashato",

    linkTitle          = "Collega etichetta",
    linkSubtitle       = "Scansiona l'etichetta, poi il prodotto (o viceversa)",
    linkLabelLabel     = "Codice a barre etichetta",
    linkProductLabel   = "ID prodotto",
    linking            = "Collegamento...",
    linked             = "Collegato",
    linkFailed         = "Collegamento fallito",
    linkWaitingLabel   = "Etichetta pronta — in attesa della scansione prodotto",
    linkWaitingProduct = "Prodotto pronto — in attesa della scansione etichetta",

    unlinkTitle    = "Scollega etichetta",
    unlinkSubtitle = "Scansiona l'etichetta per rimuovere il collegamento",
    unlinkLabelHint = "1 lettera + 16 cifre",
    unlinking      = "Scollegamento...",
    unlinked       = "Scollegato",
    unlinkFailed   = "Scollegamento fallito",

    settingsTitle             = "Impostazioni",
    settingsConnectionTitle   = "Connessione API",
    settingsOnPremise         = "In sede",
    settingsPricerPlaza       = "Pricer Plaza",
    settingsOnPremiseDesc     = "Connessione diretta a un server Pricer Store nella tua rete",
    settingsPricerPlazaDesc   = "Connessione al tenant cloud Pricer Plaza del tuo negozio",
    settingsBaseUrl           = "URL API",
    settingsUsername          = "Nome utente",
    settingsPassword          = "Password",
    settingsEnvironment       = "Ambiente",
    settingsStoreId           = "ID negozio",
    settingsClientId          = "ID cliente",
    settingsClientSecret      = "Secret cliente",
    showPassword              = "Mostra",
    hidePassword              = "Nascondi",
    adminPwdRequired          = "Password amministratore richiesta",
    adminPwdSetTitle          = "Imposta password amministratore",
    adminPwdSetMessage        = "Scegli una password (almeno 4 caratteri). Verrà richiesta prima di scansionare o modificare le impostazioni di connessione.",
    adminPwdRepeatHint        = "Ripeti la password",
    adminPwdWrong             = "Password errata",
    adminPwdMismatch          = "Le password non corrispondono",
    adminPwdTooShort          = "La password deve contenere almeno 4 caratteri",
    connectionCodeInvalid     = "Codice impostazioni di connessione non valido",
    adminPwdChangeTitle       = "Cambia password amministratore",
    adminPwdOldHint           = "Vecchia password",
    adminPwdNewHint           = "Nuova password",
    adminPwdChanged           = "Password amministratore modificata",
    settingsFlash             = "Impostazioni flash",
    settingsFlashColor        = "Colore del flash",
    settingsFlashDuration     = "Durata del flash",
    settingsFlashStrength     = "Intensità del flash",
    brightnessLabels          = listOf("Bassa", "Semi-bassa", "Semi-forte stroboscopica", "Forte stroboscopica", "Forte"),
    settingsFlashPreset       = "sec",
    settingsAppearance        = "Aspetto",
    settingsDarkMode          = "Modalità scura",
    settingsLightMode         = "Modalità chiara",
    settingsDarkDesc          = "Tema scuro attivo",
    settingsLightDesc         = "Tema chiaro attivo",
    settingsLanguage          = "Lingua",
    langSystem                = "Sistema",
    langEn                    = "Inglese",
    langSl                    = "Sloveno",
    langFr                    = "Francese",
    langEs                    = "Spagnolo",
    langIt                    = "Italiano",
    langDe                    = "Tedesco",

    medicalTitle                = "Codici a barre medicali",
    medicalExplainer            = "Dal codice scansionato viene preso solo il codice prodotto (EAN/GTIN). Attiva i formati che scansioni.",
    medicalCodeTitles           = MEDICAL_CODE_TITLES,
    medicalCodeDescriptions     = listOf(
        "GTIN / EAN da (01)",
        "GTIN dal link QR",
        "Etichettatore + prodotto + unità di misura",
        "PZN dal PPN, altrimenti GTIN o PPN",
        "Pharmazentralnummer tedesco; anche dai codici GS1 che iniziano con 4150",
        "Italiano A + 9 cifre (richiede Code 32 sullo scanner)",
    ),
    gtinModeTitle               = "Formato GTIN",
    gtinModeOptions             = listOf("EAN / UPC come stampato", "EAN-13", "GTIN-14"),

    showroomTitle              = "Showroom",
    showroomDescription        = "Invia un colore e un'intensità casuali a ogni etichetta del sistema.",
    showroomStart              = "Fai lampeggiare tutte le etichette",
    showroomStop               = "Ferma tutti i lampeggi",
    showroomRestarted          = "%d etichette lampeggiano",
    showroomStopped            = "%d etichette fermate",
    showroomNoTags             = "Nessuna etichetta trovata",
    showroomDarkActive         = "Modalità showroom attiva",
    showroomLightActive        = "Modalità showroom disattivata",

    dismiss                    = "Chiudi",
    ok                         = "OK",
    cancel                     = "Annulla",
    manualInput                = "Inserimento manuale",
    closeCamera                = "Chiudi fotocamera",
    cameraPermissionRequired   = "Autorizzazione fotocamera richiesta",

    subscriptionTitle          = "Abbonamento",
    subscriptionMessage        = "È necessario un abbonamento attivo per utilizzare questa applicazione",
    subscriptionStatus         = "Stato abbonamento",
    subscriptionActive         = "Attivo",
    subscriptionInactive       = "Non attivo",
    subscriptionRequired       = "Abbonamento richiesto",
    subscriptionGoSettings     = "Vai alle impostazioni",
    subscribeButton            = "Abbonati",
    manageSubscription         = "Gestisci abbonamento",
    scanToFlash                = "Scansiona con la fotocamera",
    scanMessage                = "Punta al codice a barre",
    billingUnavailable         = "Fatturazione non disponibile",
    billingNotReady            = "Fatturazione non ancora pronta, riprova",
    productNotFound            = "Prodotto di abbonamento non trovato",
    noSubscriptionOffer        = "Nessuna offerta di abbonamento trovata",
    purchaseFailed             = "Acquisto non riuscito",

    errorCannotConnect          = "Impossibile connettersi al server Pricer. Controlla l'URL API nelle impostazioni.",
    errorTimeout                = "Richiesta scaduta — il server non risponde.",
    errorHostNotFound           = "Indirizzo del server non trovato. Controlla l'URL API nelle impostazioni.",
    errorConnectionLost         = "Connessione persa. Controlla la tua rete.",
    errorSsl                    = "Errore di sicurezza. Assicurati che l'URL API usi il protocollo corretto (http/https).",
    errorGenericConnection      = "Errore di connessione. Controlla la rete e l'URL API nelle impostazioni.",
    errorBadRequestFlash        = "Richiesta non valida. Controlla il codice a barre e riprova.",
    errorBadRequestLink         = "Richiesta non valida. Controlla il codice a barre e riprova.",
    errorBadRequestUnlink       = "Richiesta non valida. Controlla il codice a barre e riprova.",
    errorUnauthorized           = "Accesso negato. Controlla le credenziali di connessione nelle impostazioni.",
    errorForbidden              = "Vietato. Il tuo account non ha il permesso per questa azione.",
    errorNotFoundFlash          = "Etichetta o prodotto non trovati nel sistema. Controlla il codice a barre.",
    errorNotFoundLink           = "Etichetta o prodotto non trovati. Assicurati che entrambi i codici a barre siano corretti.",
    errorNotFoundUnlink         = "Etichetta non trovata o non attualmente collegata.",
    errorRequestTimeout         = "Richiesta scaduta. Il server non risponde.",
    errorConflict               = "Conflitto — questa etichetta potrebbe essere già collegata a un altro prodotto.",
    errorServerError            = "Errore del server Pricer. Riprova o contatta l'amministratore di sistema.",
    errorServiceUnavailable     = "Il server Pricer è temporaneamente non disponibile. Riprova tra un momento.",
    errorUnexpected             = "Errore imprevisto (%d). Riprova.",
)

/**
 * The three errorBadRequest texts are identical in every language, but they stay separate fields
 * so each of flash, link and unlink can get its own wording later. The minimum password length 4
 * is written into both adminPwdSetMessage and adminPwdTooShort, so a change to it means editing
 * both strings in all six sets.
 */
val GermanStrings = AppStrings(
    tabFlash    = "Flash",
    tabLink     = "Verknüpfen",
    tabUnlink   = "Trennen",
    tabSettings = "Einstellungen",

    flashScannerHint   = "Scannen zum Blinken",
    flashLabelLabel    = "Preisschild oder Produkt",
    flashStopButton    = "Blinken stoppen",
    flashingLabel      = "Blinkt...",
    flashedLabel       = "Preisschild geblinkt",
    flashedProduct     = "Artikel geblinkt",

    linkTitle          = "Preisschild verknüpfen",
    linkSubtitle       = "Preisschild scannen, dann Produkt (oder umgekehrt)",
    linkLabelLabel     = "Barcode des Preisschilds",
    linkProductLabel   = "Produkt-ID",
    linking            = "Verknüpfe...",
    linked             = "Verknüpft",
    linkFailed         = "Verknüpfung fehlgeschlagen",
    linkWaitingLabel   = "Preisschild bereit — warte auf Produktscan",
    linkWaitingProduct = "Produkt bereit — warte auf Preisschild-Scan",

    unlinkTitle    = "Preisschild trennen",
    unlinkSubtitle = "Preisschild scannen, um die Verknüpfung zu entfernen",
    unlinkLabelHint = "1 Buchstabe + 16 Ziffern",
    unlinking      = "Trenne...",
    unlinked       = "Getrennt",
    unlinkFailed   = "Trennung fehlgeschlagen",

    settingsTitle             = "Einstellungen",
    settingsConnectionTitle   = "API-Verbindung",
    settingsOnPremise         = "Vor Ort",
    settingsPricerPlaza       = "Pricer Plaza",
    settingsOnPremiseDesc     = "Direkte Verbindung zu einem Pricer-Store-Server in Ihrem Netzwerk",
    settingsPricerPlazaDesc   = "Verbindung zum Pricer-Plaza-Cloud-Tenant Ihres Geschäfts",
    settingsBaseUrl           = "API-URL",
    settingsUsername          = "Benutzername",
    settingsPassword          = "Passwort",
    settingsEnvironment       = "Umgebung",
    settingsStoreId           = "Store-ID",
    settingsClientId          = "Client-ID",
    settingsClientSecret      = "Client-Secret",
    showPassword              = "Anzeigen",
    hidePassword              = "Verbergen",
    adminPwdRequired          = "Admin-Passwort erforderlich",
    adminPwdSetTitle          = "Admin-Passwort festlegen",
    adminPwdSetMessage        = "Wählen Sie ein Passwort (mindestens 4 Zeichen). Es wird abgefragt, bevor die Verbindungseinstellungen gescannt oder geändert werden können.",
    adminPwdRepeatHint        = "Passwort wiederholen",
    adminPwdWrong             = "Falsches Passwort",
    adminPwdMismatch          = "Passwörter stimmen nicht überein",
    adminPwdTooShort          = "Das Passwort muss mindestens 4 Zeichen lang sein",
    connectionCodeInvalid     = "Ungültiger Verbindungseinstellungs-Code",
    adminPwdChangeTitle       = "Admin-Passwort ändern",
    adminPwdOldHint           = "Altes Passwort",
    adminPwdNewHint           = "Neues Passwort",
    adminPwdChanged           = "Admin-Passwort geändert",
    settingsFlash             = "Blinkeinstellungen",
    settingsFlashColor        = "Blinkfarbe",
    settingsFlashDuration     = "Blinkdauer",
    settingsFlashStrength     = "Blinkstärke",
    brightnessLabels          = listOf("Schwach", "Halbschwach", "Halbstark-Stroboskop", "Stark-Stroboskop", "Stark"),
    settingsFlashPreset       = "Sek",
    settingsAppearance        = "Erscheinungsbild",
    settingsDarkMode          = "Dunkelmodus",
    settingsLightMode         = "Hellmodus",
    settingsDarkDesc          = "Dunkles Design aktiv",
    settingsLightDesc         = "Helles Design aktiv",
    settingsLanguage          = "Sprache",
    langSystem                = "System",
    langEn                    = "Englisch",
    langSl                    = "Slowenisch",
    langFr                    = "Französisch",
    langEs                    = "Spanisch",
    langIt                    = "Italienisch",
    langDe                    = "Deutsch",

    medicalTitle                = "Medizinische Barcodes",
    medicalExplainer            = "Aus dem gescannten Code wird nur der Produktcode (EAN/GTIN) übernommen. Aktivieren Sie die Formate, die Sie scannen.",
    medicalCodeTitles           = MEDICAL_CODE_TITLES,
    medicalCodeDescriptions     = listOf(
        "GTIN / EAN aus (01)",
        "GTIN aus dem QR-Link",
        "Kennzeichner + Produkt + Maßeinheit",
        "PZN aus PPN, sonst GTIN oder PPN",
        "Deutsche Pharmazentralnummer; auch aus GS1-Codes mit 4150 am Anfang",
        "Italienisch A + 9 Ziffern (Code 32 am Scanner nötig)",
    ),
    gtinModeTitle               = "GTIN-Ausgabe",
    gtinModeOptions             = listOf("EAN / UPC wie aufgedruckt", "EAN-13", "GTIN-14"),

    showroomTitle              = "Showroom",
    showroomDescription        = "Sendet eine zufällige Farbe und Stärke an jedes Preisschild im System.",
    showroomStart              = "Alle Preisschilder blinken lassen",
    showroomStop               = "Alles Blinken stoppen",
    showroomRestarted          = "%d Preisschilder blinken",
    showroomStopped            = "%d Preisschilder gestoppt",
    showroomNoTags             = "Keine Preisschilder gefunden",
    showroomDarkActive         = "Showroom-Modus an",
    showroomLightActive        = "Showroom-Modus aus",

    dismiss                    = "Schließen",
    ok                         = "OK",
    cancel                     = "Abbrechen",
    manualInput                = "Manuelle Eingabe",
    closeCamera                = "Kamera schließen",
    cameraPermissionRequired   = "Kameraberechtigung erforderlich",

    subscriptionTitle          = "Abonnement",
    subscriptionMessage        = "Für die Nutzung dieser App ist ein aktives Abonnement erforderlich",
    subscriptionStatus         = "Abonnementstatus",
    subscriptionActive         = "Aktiv",
    subscriptionInactive       = "Inaktiv",
    subscriptionRequired       = "Abonnement erforderlich",
    subscriptionGoSettings     = "Zu den Einstellungen",
    subscribeButton            = "Abonnieren",
    manageSubscription         = "Abonnement verwalten",
    scanToFlash                = "Mit Kamera scannen",
    scanMessage                = "Auf Barcode richten",
    billingUnavailable         = "Abrechnung nicht verfügbar",
    billingNotReady            = "Abrechnung noch nicht bereit, bitte erneut versuchen",
    productNotFound            = "Abonnementprodukt nicht gefunden",
    noSubscriptionOffer        = "Kein Abonnementangebot gefunden",
    purchaseFailed             = "Kauf fehlgeschlagen",

    errorCannotConnect          = "Verbindung zum Pricer-Server nicht möglich. Überprüfen Sie die API-URL in den Einstellungen.",
    errorTimeout                = "Zeitüberschreitung der Anfrage — der Server antwortet nicht.",
    errorHostNotFound           = "Serveradresse nicht gefunden. Überprüfen Sie die API-URL in den Einstellungen.",
    errorConnectionLost         = "Verbindung verloren. Überprüfen Sie Ihr Netzwerk.",
    errorSsl                    = "Sicherheitsfehler. Stellen Sie sicher, dass die API-URL das richtige Protokoll (http/https) verwendet.",
    errorGenericConnection      = "Verbindungsfehler. Überprüfen Sie Ihr Netzwerk und die API-URL in den Einstellungen.",
    errorBadRequestFlash        = "Ungültige Anfrage. Überprüfen Sie den Barcode und versuchen Sie es erneut.",
    errorBadRequestLink         = "Ungültige Anfrage. Überprüfen Sie den Barcode und versuchen Sie es erneut.",
    errorBadRequestUnlink       = "Ungültige Anfrage. Überprüfen Sie den Barcode und versuchen Sie es erneut.",
    errorUnauthorized           = "Zugriff verweigert. Überprüfen Sie Ihre Verbindungsdaten in den Einstellungen.",
    errorForbidden              = "Verboten. Ihr Konto hat keine Berechtigung für diese Aktion.",
    errorNotFoundFlash          = "Preisschild oder Produkt im System nicht gefunden. Überprüfen Sie den Barcode.",
    errorNotFoundLink           = "Preisschild oder Produkt nicht gefunden. Stellen Sie sicher, dass beide Barcodes korrekt sind.",
    errorNotFoundUnlink         = "Preisschild nicht gefunden oder derzeit nicht verknüpft.",
    errorRequestTimeout         = "Zeitüberschreitung der Anfrage. Der Server antwortet nicht.",
    errorConflict               = "Konflikt — dieses Preisschild ist möglicherweise bereits mit einem anderen Produkt verknüpft.",
    errorServerError            = "Pricer-Serverfehler. Versuchen Sie es erneut oder wenden Sie sich an Ihren Systemadministrator.",
    errorServiceUnavailable     = "Der Pricer-Server ist vorübergehend nicht verfügbar. Versuchen Sie es in Kürze erneut.",
    errorUnexpected             = "Unerwarteter Fehler (%d). Versuchen Sie es erneut.",
)

/**
 * English is the fallback in two places. It is the default of LocalStrings when nothing is
 * provided, and it is the else branch of stringsForLanguage for any code not listed. Its texts are
 * therefore what users see for every device language without its own set.
 */
val EnglishStrings = AppStrings(
    tabFlash    = "Flash",
    tabLink     = "Link",
    tabUnlink   = "Unlink",
    tabSettings = "Settings",

    flashScannerHint   = "Scan to Flash",
    flashLabelLabel    = "Price Tag or Product",
    flashStopButton    = "Stop blink",
    flashingLabel      = "Flashing...",
    flashedLabel       = "Flashed Label",
    flashedProduct     = "Flashed Item",

    linkTitle          = "Link Price Tag",
    linkSubtitle       = "Scan price tag, then product (or vice versa)",
    linkLabelLabel     = "Price Tag Barcode",
    linkProductLabel   = "Product ID",
    linking            = "Linking...",
    linked             = "Linked",
    linkFailed         = "Link Failed",
    linkWaitingLabel   = "Price tag ready — waiting for product scan",
    linkWaitingProduct = "Product ready — waiting for price tag scan",

    unlinkTitle    = "Unlink Price Tag",
    unlinkSubtitle = "Scan the price tag to remove its link",
    unlinkLabelHint = "1 letter + 16 digits",
    unlinking      = "Unlinking...",
    unlinked       = "Unlinked",
    unlinkFailed   = "Unlink Failed",

    settingsTitle             = "Settings",
    settingsConnectionTitle   = "API Connection",
    settingsOnPremise         = "On-Premise",
    settingsPricerPlaza       = "Pricer Plaza",
    settingsOnPremiseDesc     = "Connect directly to a Pricer Store server on your network",
    settingsPricerPlazaDesc   = "Connect to your store's Pricer Plaza cloud tenant",
    settingsBaseUrl           = "API URL",
    settingsUsername          = "Username",
    settingsPassword          = "Password",
    settingsEnvironment       = "Environment",
    settingsStoreId           = "Store ID",
    settingsClientId          = "Client ID",
    settingsClientSecret      = "Client Secret",
    showPassword              = "Show",
    hidePassword              = "Hide",
    adminPwdRequired          = "Admin password required",
    adminPwdSetTitle          = "Set admin password",
    adminPwdSetMessage        = "Choose a password (at least 4 characters). It is asked before the connection settings can be scanned or changed.",
    adminPwdRepeatHint        = "Repeat password",
    adminPwdWrong             = "Wrong password",
    adminPwdMismatch          = "Passwords do not match",
    adminPwdTooShort          = "Password must be at least 4 characters",
    connectionCodeInvalid     = "Invalid connection settings code",
    adminPwdChangeTitle       = "Change admin password",
    adminPwdOldHint           = "Old password",
    adminPwdNewHint           = "New password",
    adminPwdChanged           = "Admin password changed",
    settingsFlash             = "Flash Settings",
    settingsFlashColor        = "Flash Color",
    settingsFlashDuration     = "Flash Duration",
    settingsFlashStrength     = "Flash Strength",
    brightnessLabels          = listOf("Low", "Semi-Low", "Semi-Strong-Strobe", "Strong-Strobe", "Strong"),
    settingsFlashPreset       = "sec",
    settingsAppearance        = "Appearance",
    settingsDarkMode          = "Dark Mode",
    settingsLightMode         = "Light Mode",
    settingsDarkDesc          = "Dark theme active",
    settingsLightDesc         = "Light theme active",
    settingsLanguage          = "Language",
    langSystem                = "System",
    langEn                    = "English",
    langSl                    = "Slovenian",
    langFr                    = "French",
    langEs                    = "Spanish",
    langIt                    = "Italian",
    langDe                    = "German",

    medicalTitle                = "Medical Barcodes",
    medicalExplainer            = "Only the product code (EAN/GTIN) is taken from the scanned code. Turn on the formats you scan.",
    medicalCodeTitles           = MEDICAL_CODE_TITLES,
    medicalCodeDescriptions     = listOf(
        "GTIN / EAN from (01)",
        "GTIN from the QR link",
        "Labeler + product + unit of measure",
        "PZN from PPN, otherwise GTIN or PPN",
        "German Pharmazentralnummer; also from GS1 codes starting 4150",
        "Italian A + 9 digits (needs Code 32 on the scanner)",
    ),
    gtinModeTitle               = "GTIN Output",
    gtinModeOptions             = listOf("EAN / UPC as printed", "EAN-13", "GTIN-14"),

    showroomTitle              = "Showroom",
    showroomDescription        = "Sends a random color and strength to every tag in the system.",
    showroomStart              = "Blink all tags",
    showroomStop               = "Stop all blinking",
    showroomRestarted          = "Blinking %d tags",
    showroomStopped            = "Stopped %d tags",
    showroomNoTags             = "No tags found",
    showroomDarkActive         = "Showroom mode on",
    showroomLightActive        = "Showroom mode off",

    dismiss                    = "Dismiss",
    ok                         = "OK",
    cancel                     = "Cancel",
    manualInput                = "Manual input",
    closeCamera                = "Close camera",
    cameraPermissionRequired   = "Camera permission required",

    subscriptionTitle          = "Subscription",
    subscriptionMessage        = "An active subscription is required to use this app",
    subscriptionStatus         = "Subscription Status",
    subscriptionActive         = "Active",
    subscriptionInactive       = "Inactive",
    subscriptionRequired       = "Subscription Required",
    subscriptionGoSettings     = "Go to Settings",
    subscribeButton            = "Subscribe",
    manageSubscription         = "Manage Subscription",
    scanToFlash                = "Scan with Camera",
    scanMessage                = "Aim at barcode",
    billingUnavailable         = "Billing unavailable",
    billingNotReady            = "Billing not ready, please try again",
    productNotFound            = "Subscription product not found",
    noSubscriptionOffer        = "No subscription offer found",
    purchaseFailed             = "Purchase failed",

    errorCannotConnect          = "Cannot connect to the Pricer server. Check the API URL in Settings.",
    errorTimeout                = "Request timed out — the server is not responding.",
    errorHostNotFound           = "Server address not found. Check the API URL in Settings.",
    errorConnectionLost         = "Connection lost. Check your network.",
    errorSsl                    = "Security error. Make sure the API URL uses the correct protocol (http/https).",
    errorGenericConnection      = "Connection error. Check your network and API URL in Settings.",
    errorBadRequestFlash        = "Invalid request. Check the barcode and try again.",
    errorBadRequestLink         = "Invalid request. Check the barcode and try again.",
    errorBadRequestUnlink       = "Invalid request. Check the barcode and try again.",
    errorUnauthorized           = "Access denied. Check your connection credentials in Settings.",
    errorForbidden              = "Forbidden. Your account does not have permission for this action.",
    errorNotFoundFlash          = "Label or item not found in the system. Check the barcode.",
    errorNotFoundLink           = "Label or item not found. Make sure both barcodes are correct.",
    errorNotFoundUnlink         = "Label not found or not currently linked.",
    errorRequestTimeout         = "Request timed out. The server is not responding.",
    errorConflict               = "Conflict — this label may already be linked to another item.",
    errorServerError            = "Pricer server error. Try again or contact your system administrator.",
    errorServiceUnavailable     = "Pricer server is temporarily unavailable. Try again in a moment.",
    errorUnexpected             = "Unexpected error (%d). Try again.",
)

/**
 * This default is used only when no CompositionLocalProvider above the reader supplies a value,
 * for example in a preview. compositionLocalOf tracks who reads it, so providing a different
 * AppStrings recomposes only the composables that read LocalStrings.
 */
val LocalStrings: ProvidableCompositionLocal<AppStrings> = compositionLocalOf { EnglishStrings }

/**
 * "system" is replaced by the language of the current default Locale, read again on every call; a
 * device set to Slovenian gives "sl". The match is exact and case-sensitive on the bare code. So
 * "de-AT", "DE" or an empty string all get English, as does any language without its own set.
 */
fun stringsForLanguage(language: String): AppStrings = when (if (language == "system") Locale.getDefault().language else language) {
    "sl" -> SlovenianStrings
    "fr" -> FrenchStrings
    "es" -> SpanishStrings
    "it" -> ItalianStrings
    "de" -> GermanStrings
    else -> EnglishStrings
}

/**
 * This when has no else, so a new AppError type fails to compile until it gets a branch here. The
 * same holds for a new ErrorContext value, because of the nested whens. Singleton errors are
 * matched by equality; BadRequest, NotFound and Unexpected carry data and are matched with is.
 * Unexpected formats its code into errorUnexpected, so code 418 gives "Unexpected error (418). Try
 * again." in English.
 */
fun AppError.localizedMessage(strings: AppStrings): String = when (this) {
    // The connection-level errors come first. Their texts point the user at the API URL or the
    // network rather than at the scanned barcode.
    AppError.CannotConnect     -> strings.errorCannotConnect
    AppError.Timeout           -> strings.errorTimeout
    AppError.HostNotFound      -> strings.errorHostNotFound
    AppError.ConnectionLost    -> strings.errorConnectionLost
    AppError.SslError          -> strings.errorSsl
    AppError.GenericConnection -> strings.errorGenericConnection
    is AppError.BadRequest -> when (context) {
        // The context decides which of the three texts is used. They are worded the same today, so
        // a wrong context here would not show until a translation diverges.
        ErrorContext.FLASH  -> strings.errorBadRequestFlash
        ErrorContext.LINK   -> strings.errorBadRequestLink
        ErrorContext.UNLINK -> strings.errorBadRequestUnlink
    }
    AppError.Unauthorized      -> strings.errorUnauthorized
    AppError.Forbidden         -> strings.errorForbidden
    is AppError.NotFound -> when (context) {
        // The not-found texts really differ by context. Flash names the label or the item, link
        // asks to check both barcodes, and unlink also covers a tag that exists but has no link.
        ErrorContext.FLASH  -> strings.errorNotFoundFlash
        ErrorContext.LINK   -> strings.errorNotFoundLink
        ErrorContext.UNLINK -> strings.errorNotFoundUnlink
    }
    // RequestTimeout and Timeout are separate errors with separate strings, though their wording
    // is nearly the same. Merging the strings would tie the two texts together in every language.
    AppError.RequestTimeout    -> strings.errorRequestTimeout
    // The conflict text suggests the label is already linked to another item. It is shared by all
    // operations, since Conflict carries no context.
    AppError.Conflict          -> strings.errorConflict
    AppError.ServerError       -> strings.errorServerError
    AppError.ServiceUnavailable -> strings.errorServiceUnavailable
    is AppError.Unexpected     -> strings.errorUnexpected.format(code)
}

/**
 * This when also has no else, so a new LicenseIssue needs a branch here. The issues that carry
 * data append it untranslated after the localized prefix. BillingUnavailable with detail "x" gives
 * "Billing unavailable: x", and ProductNotFound with code 4 and detail "x" gives "Subscription
 * product not found (4): x".
 */
fun LicenseIssue.localizedMessage(strings: AppStrings): String = when (this) {
    // The issues without data map straight to a string from the set, with no detail appended.
    LicenseIssue.NoSubscription       -> strings.licenseRequired
    LicenseIssue.BillingNotReady      -> strings.billingNotReady
    LicenseIssue.NoOffer              -> strings.noSubscriptionOffer
    is LicenseIssue.BillingUnavailable -> "${strings.billingUnavailable}: $detail"
    is LicenseIssue.ProductNotFound -> "${strings.productNotFound} ($code): $detail"
    is LicenseIssue.PurchaseFailed -> "${strings.purchaseFailed}: $detail"
}
