/*
 * Decides whether the distributed reviews feature is available, on top of the license handling
 * inherited from LicenseManager, and supplies the checks and source data that its overrides hand
 * back to that base class. updateLicense runs the base update, stores the trial state and caches
 * the feature switch. isDistributedReviewsEnabled reads that cache and rechecks the current
 * license against the stored trial state. The static helpers build an expiry label, look for the
 * review add-on and test mail domains against a digest table. isBlocked compares display names
 * with a fixed list, where one entry only applies after a date.
 */
package norterex;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public final class ReviewLicense extends LicenseManager {
    /**
     * Tri-state switch: null until updateLicense first decides it, then the cached result;
     * isDistributedReviewsEnabled turns a null into FALSE.
     */
    private Boolean distributedReviews;
    /**
     * Trial state from the most recent updateLicense call; isDistributedReviewsEnabled reads it
     * for its commercial-demo check, and it is null before the first update.
     */
    private TrialState state;

    /**
     * Only way to build an instance, since the constructor is private.
     */
    public static ReviewLicense create(final @NotNull File file, final @NotNull AppContext appContext) {
        return new ReviewLicense(file, appContext);
    }

    public static void appendExpiration(final TrialState trialState, final LicenseFile licenseFile, final StringBuilder label) {
        final License license = licenseFile.getLicense();

        // Only for non-commercial licenses can the license end hide the build expiry below.
        final boolean isFirstTrial = license.isNonCommercial();
        
        final Date licenseExpiration= trialState.getTrialEnd();
		// Build expiry from BuildInfo5, or null when the hideBetaExpirationDate system property is
		// true, in which case the evaluation note is always appended instead.
		Date documentation = SystemProps.getBooleanProperty("hideBetaExpirationDate",false) ? null : BuildInfo5.getInstance().getExpiryDate();
		if (isFirstTrial) {
			// the build expiry is not shown when the license ends before it
        	if (licenseExpiration!=null) {
            	if (documentation!=null && licenseExpiration.getTime()<documentation.getTime()) {
            		documentation=null;
            	}
        	}
        }

    	// Example: a build expiry on March 5 appends " (expires on March 5)"; the US locale keeps
    	// the month name in English whatever the default locale is.
    	if (documentation != null) {
            label.append(" (expires on ");
            final SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d", Locale.US);
            label.append(dateFormat.format(documentation));
            label.append(")");
        } else {
           LicenseManager.appendEvaluationNote(license, trialState, label);
        }
    }

    /**
     * Case-insensitive substring match on the AddOn property, so a value such as "Review, Reports"
     * counts; a missing property gives false.
     */
    public static boolean hasReviewAddOn(final @NotNull License license) {
        final String addOns = license.getProperties().getString("AddOn");

        return addOns != null && addOns.toLowerCase().contains("review");
    }

    /**
     * Accepts an address only when the text after its last @ matches a listed domain digest; an
     * address without @ is rejected, and the domain's letter case does not matter.
     */
    public static boolean isTrustedAddress(final @NotNull String address) {
		final int atIndex = address.lastIndexOf("@");
		if (atIndex < 0) {
			return false;
		}
		final String domain = address.substring(atIndex + 1).toLowerCase();
		// encoded SHA hashes of the accepted mail domains
		final String restrictedSalted[] = new String[]{
				"5zXzqzKDUzjV2glGx58epZtuYqO",
				"jBmMLcder82mv2MZIWjnH4gDLNn",
				"xsglClxssVKNkC897uBmqskswvH",
				"LjJ2OCRETZYFAokicX498upsxmg",
				"vH83rZpFHe3hYWF5stmrWgUbaf4",
				"Ju7U5iQzozVAZNCggU5rTZ3Kb6M",
				"mFvfmhJEYOwCEWXMOI7PQgm1Gf",
				"jjgpWLMeJgD6sqAuai3MDrHFb3y",
				"dUKoY1kGxrv9YqEwV6a8yO3kPdM",
				"Ef1SdNr1NFfdYov2CEXL1YM1RiH",
				"GBrl5eWjsnqzYGKvynC6QHbvIbm",
				"QWBgHA3vjxHTyV7tfOgyqDEMKfM",
				"5V5w1ZHsyXoKxP98XQtfmsyATXO",
				"xp7pTZItmPS27in84xP9nWb6Qyw",
				"bzm9zz9xErAOgFtVbfL8Gh8HyhN",
				"ScfX6RlwqThGiReYSmBYicunwHn",
				"gc8a8GiyDrYkmU1WwYfSsF1M7D9",
				"BiRzqNXtOKdS7RZm1V3NxDMZMFv",
				"9sP9QzDDrkBsGx7MmRK9vxGGdgR",
				"b8Ng4EdKoyToA1kx3H6WbZUVHoX",
				"48rx8akyouXXSmN41Nk1XdXf3ei",
				"KtdRvxAWaMwbeLzJ34JqcUlCHha",
		};
		try {
			// Digests the lower-cased domain as UTF-8, encodes the digest with
			// CompactNumber.encodeRestricted and compares it exactly against the table, so only
			// digests of the domains appear in the code; if the algorithm is unavailable, every
			// address is rejected.
			final MessageDigest messageDigest = MessageDigest.getInstance("SHA");
			messageDigest.reset();
			messageDigest.update(domain.getBytes(StandardCharsets.UTF_8));
			final CompactNumber crypted = CompactNumber.fromBytes(messageDigest.digest());
			final String encrypted = crypted.encodeRestricted();
			return Arrays.asList(restrictedSalted).contains(encrypted);
		} catch (final NoSuchAlgorithmException ex) {
			return false;
		}
    }

    @NotNull
    @Override
    public LicenseStatus updateLicense(final @NotNull TrialState trialState, final boolean preliminary) {
    	// Stored before anything else so that isDistributedReviewsEnabled later works with the
    	// same trial state that this update used.
    	state=trialState;
        final LicenseStatus licenseState = super.updateLicense(trialState, preliminary);

        // The switch is computed on the first call and again on every preliminary call; a later
        // non-preliminary call keeps the earlier result even if the status has changed.
        if (this.distributedReviews == null || preliminary) {
            final License license = this.getLicense();
            // A VALID license needs the review add-on; for any other status, the feature is on
            // when the license has maintenance or counts as a commercial demo.
            this.distributedReviews = licenseState == LicenseStatus.VALID ?
                	hasReviewAddOn(license) : license.hasMaintenance() || TrialState.isCommercialDemo(trialState, license);
            final Logger2 log = LoggerFactory.getLogger("norterex.license");
            log.info("Distributed Reviews are " + (distributedReviews ? "enabled" : "disabled") + ".");
        }
        return licenseState;
    }

    private ReviewLicense(final @NotNull File file, final AppContext context) {
        // Logs through the same "norterex.license" logger that the feature messages use.
        super(file, context, LoggerFactory.getLogger("norterex.license"));
    }

    @Override
    protected boolean isBlocked(final @NotNull License license) {
        // A license is blocked when its display name equals the first entry or starts with any
        // other listed prefix. Because && binds tighter than ||, the date check applies only to
        // the prefix just before it, so that prefix blocks only once that date has passed.
        final String displayName = license.getDisplayName();

    	/*
    	 * Blocked Licenses
    	 */
        return	"8wy-XIvdO-xnOdw-k0dn8-p05lQ-YL<XN-8<WXU-fKNRd-9FraB".equals(displayName)||
				displayName.startsWith("3qByqz6YYLEDUR3HLQ4qM8uWIRJmZpStoKy28Y71g3Bf8U565pL")||
				displayName.startsWith("6EoDCqoIOayIhsCh2Jo3GO8nqeso18RrNjNpMuaa45xfsVEBJuC")||
				displayName.startsWith("7N34GdaPKFDXOLfgMhlGcTPY1842d22JXVMUxs6xqUrQxT1XMWt")||
				displayName.startsWith("5q2uqZIsYxKosPFzIWDQBuodUSZkCNee3oLxYPzIVCiJZkzGXfd")||
				displayName.startsWith("wY9YPlAhSWop4hBkhuBotTEPgd7dNVFyXothwXREVRrAew9vC1F")||
				displayName.startsWith("6ss8uI4DFujXINv8LFsVQjNsO7GaKksmRwADRn8rTTS83BAGhhf")||
 				displayName.startsWith("6riyKZduKC6inj1dyeH8XKUvaNLSW4QNeiYyT5bKxi6ikVgjnCC")||
				displayName.startsWith("WQ2wnmARVRinFDgPXFhFYvztKL6EAXXKI9gauCLCpZ2rsnPZMh1")||
				displayName.startsWith("IXo3137aaNefXAwzcQor1Oaqo9tcljnuYzkcYeZtxdhs92yfu9n")||
				displayName.startsWith("4ILuq638cA5Sizhm3BdYLMrsHK7kkZyV7hTGqGcodGZyePCIzkt")||
				displayName.startsWith("7pXEIqNwczqBQMVWWmWglMkRkCDBNEeuE5U289f9mDIqMMBVTNs")||
				displayName.startsWith("4mttUPLr11neKdfWUTYQ9cD5MXughwryTPMcOxlwBAMzsWYSejq")||
				displayName.startsWith("5jf7qe15QNgjGKBrtzuzsPJcq296YpjkIuGPQ7h8HoX1VN7yTpg")||
				displayName.startsWith("2J1mFjWUToc7jQp4fXN5QMs81UQjaYjrg2yCDoJypxEMaeTYFPG")||
				displayName.startsWith("5vbM74GQz7QOUlAWaYVWGhwZZejEbhfR8Te4iHI98UqmLBC8UVP")||
				displayName.startsWith("3jHc7wXFMHfshgrRKhEiECzESzb76eMNtepm1FGncpeHHDojmbz")&& isExpired("2020-10-17")||
				displayName.startsWith("5WGkE5G8zefiw8Z4fvdyvMKslXKxqV8OFceJrPV3d5mZdtP8wny")||
				displayName.startsWith("ARMM6vcMSnLwhUloWnnwVBaUM1FCXOe6QfKMDtpUPnX6uEJN5Nb")||
				displayName.startsWith("5yHvri2XCHesvoyKooafQhMivgQ1N7Dd35nsvrcoHjkhb8N7nge")||
				displayName.startsWith("55bVBKrVtT41SMVWRWweJrK4Zn7SfkrKGOmS6zgJwggpQEP3SIX")||
				displayName.startsWith("3HiZ2ZeOvidRNiOhuoJhLxHgWsJfaCITbagLoXRxUPFzjGXxM3b")||
				displayName.startsWith("2psRYTN3U4jDy8HAJuJKFWASo9OfZXYgpenMHmbONeU3FHz4SGL")||
				displayName.startsWith("57FblU4b7KeilcoYVSLGMkHYoIiHopH4NRFeGXJWjfm8wd4VPgs")||
				displayName.startsWith("4vkNhQtZlSClNY11j8sW71QmENCWXi7UytkHc3XWNYBZNRi43xu")||
				displayName.startsWith("3SLci34Cf4MGT5Dw3yvzYJXsNHycqVkHhE8li2VapTAgpjhLzYY")||
				displayName.startsWith("398X9bPeLAlsmultTJZVXtlhcOdt9ZKAUzYMkL59Zg3USkNwfhZ")||
				displayName.startsWith("3T9wxd1Sk8cTY9bEWzKzpziHJPICbnllJODVIow7sEEFs4J4Tsp")||
				displayName.startsWith("6wuTXOrnbcJkgLpMRzOLXHH6GSdLeEESLcFcReM61USSIma2ugT");
    }

    @Override
    protected boolean isRestricted(final @NotNull License license) {
        // A license without a number property is treated as restricted.
        return license.getProperties().getNumber() == null;
    }

    public boolean isDistributedReviewsEnabled() {

        // Reached before updateLicense has run: the feature is switched off with a warning and
        // stays off until updateLicense computes it again.
        if (this.distributedReviews == null) {
            Logger2 log = LoggerFactory.getLogger("norterex.license");
            log.warn("Distributed Reviews state unclear.");
            this.distributedReviews = Boolean.FALSE;
        }
        if (!this.distributedReviews) {
            return false;
        }
        // Even when the cached switch is on, the current license is checked again: maintenance or
        // a commercial demo keeps the feature on, and otherwise the review add-on decides.
        final License license = this.getLicense();
        if (license.hasMaintenance() ||	TrialState.isCommercialDemo(state, license)) {
            return true;
        }
        boolean reviews = hasReviewAddOn(this.getLicense());
        if (!reviews) {
            Logger2 log = LoggerFactory.getLogger("norterex.license");
            log.warn("Distributed Reviews are switched off now.");
        }

        return reviews;
    }

	/**
	 * Returns true once the current time is past the parsed date, and also when the text cannot be
	 * parsed, so a bad date counts as expired.
	 */
	private static boolean isExpired(final String text) {
		try {
			final Date date = DateParser.parse(text, true);
			return System.currentTimeMillis()>date.getTime();
		} catch (final ParseException e) {
			return true;
		}
	}

    @Override
    protected List getLicenseSources() {
        // Four encoded sources, each given as two strings and two flags; the list is returned in
        // the order they are added.
        final List<LicenseSource> list = new ArrayList();

        list.add(new LicenseSource
                ("6x9-rgjxH-O<hHr-rK8b2-tewdA-YQYnH-qyqrd-0>dK2-DO099-Ju35b-Gfbj>-zXiS6-dl3s1-lJS6F-a5haI-qWnWD-aJD<J-<oXq3-1GKW1-0QDdK->1bOm-5huJG-r4IQo-P5Tqr-HZXPV-3<pwG-dT4wM-lxPw<-DPgHF-PWluN-NMfBA-lkAtJ-axm6b-uMmj>-9Q1Sc-vYQuH-4QuNU-o3zGo-T1roz-W36SH-us1th-IIa29-f6ChB->A00m-Vshw<-fGRDk-<rUqO-eGJ4y-s3c96-yaBSu-QYjNh-vgowV-73<Oo-3FGee-OKCwL-cfx<8-Eg4g6-s<HLX-VVwOS-12KdE-MXLeo-Q<WPV-Z6VEA-Y5jsk-NFTyK-qV<73-fDxLG-3O1yf-7fDgt-ezliw-blVfH-1ldg0-UY>sH-fgqUJ-cGQQF-WutB5-mJx2Q-O6ma6-YWkGW-NnXD6-yXd4X-HFWxF-9g7nb-tKi>s-ZFgt3-XxiM8-LgUif-a<4Nu-obMkd-EVTeS-wJmCN-Mrb39-tJtxZ-b6KBH-dvqsx-7l0Dr-ra27v-hCkMk-ca<bV-T2ddK-coAN6-idbm3-sTCez-Ym1Xu-ymTTT-o0lUI-UWLoS-V5RzV-1Me7k-tRQjN-mVxsX-svi2h-0hx6s-alAvX-bpFh8-laLX<-8IfAl-OH2AX-XpY2l-rMI1B-Q7DBa-ykA55-Pn1VF-HNJqo-VCqdc-<H7PZ-Z8bzl-D4t8j-DAPRP-9xOFz-4gq<z-xERdD-WYhhc-xLe2F-cUUoL-LjpY>-st9Yp",
                        "2Y-U>hu8-sgtBk-RVsG7-tFY8Y-8cWzi-z8q71-pTL8r-0TzOF-sIsiR->EwCK-Vh4qK-OONAA-wigu5-UASxp-6qr8x-oBZud-d92Gb-00fmc-Y7GUk-jsj2h-mbtVn-M8lsw-ccDXO-oj0pd-jRSPH-gPu8f-p<i5K-OMAuG-Jla28-9m2OW->Nb24-KdbX2-LHzYE-IjPNN-SvD8U-Txe6G-iQxrg-KUG1p-2tvsC-vMs<1-S9p2y-tg>X1-IVETg-Go9QK-LJ>Gv-x<Npk-RteKw-ZZa>w-uIgUW-lxxZx-YNR3N-JpD3W-VPvkf-YsrQ6-a2nrE-fRcSc-1eqLS-XkEwI-8NH7B-qtgeB-YImxr-Iy<90-w<LQm-Xy0Mu-dVv>V-2q3N1-FXFVo-bUvQB", true, false));

        list.add(new LicenseSource
                ("9Tz-l7itJ-AmJpx-FPH7u-mw9MM-bXH9y-6g3qT-jLxJ5-S0VyW-KWjZc-63Q9D-dv9V2-MXrAP-1dRHq-jWF4U-3JdgN-HS2gz-1jQFR-sgDm4-53Vdi-fjgdL-DsWVm-KgDmu-tIkl5-kMZGN-gnd3M-m62p5-l7ECY-W7jb0-HIMoe-aSygA-ubows-yG>8>-3wCpL-w>KAj-AweOd-FsuzF-ktzlP-LzSJK-2FZjm-viRLx-kyRja-T2HFa-D1ky4-eBwOi-T63Yz-W8gr>-2vBvq-hcx0c-dISeF-GDm1P-1BRvl-IV64p-rcDqN-EMQ7t-aAJ98-xzYWI-Y9ay8-vMFtU-OGLA5-fyv1E-qsOSu-z44U8-LBkP6-lnKPV-pPLkI-jBt2M-hGfG9-JOOgn-PmUqn-IZKkp-kCmna-7xQjD-iDtOl-m9TwU-U4Rph-vFJE<-M7mcI-vjSZ<-ujxdL-NkJQO-syhWB-CY8V7-N0VVL-uWoZX-vQgIB-cGA5<-tQBU5-m48Fy-mHzSi-qi6pn-KXzbM-XiRm6-Pzk8T-swrJZ-wFJts-GJ45P-cgXS0-8FjIC-LvqsN-6TDk5-gIkKI-oGOxk-N8F3u-ecu4P-wE7sR-W677j-yuzqP-SSHxb-e8Kcq-s5oE5-HVRde-B6a7t-3GuEL-2pwwv-zUpcM-0lza6-ftIDR-Lc9jA-myImN-w8GCt-3yUIs-xUU0D-2ANTw-qZB8w-iiJI7-Q2mkq-yH>3U-TCVz<-XWT7o-Omvzc-MANNy-v<V40-wQDXj-Qf9cY-yu0s7-QPK1P",
                        "2H-3xRlU-l8g9U-<5po2-By5hp-bmBxc-xT9br-kCZt<-DL85b-4pG0<-m8bke-Kt<lY-dnPHD-vpzwW-yqmul-K1dWI-sqnN<-<pkXG-oiRtI-m41m5-gPvrd-JWS<H-c9me>-WdRso-at0o1-y0PW9-FNJvi-GyKzu-I<Wa4-pQdgQ-MmyEa-<h6gs-sozJ1-hH9Me-YcCmz-K00Me-SNfym-AmDPH-LGTuZ-JIqjS-jFwcQ-4f1uC-O<ui2-7zWbO-zmpZ0-OALLK-VnbWf-i93tB-M0lW8-xlMlC-sf<VS-hiyxF-gt4p7-QRHmo-ttAXz-duJak-i6LZO-Nsidk-OABSF-kaiqH-sVgXV-pHJC<-dg9PP-5cnrK-A7vGE-YhOts-EUjJa-6PVI4-a0ZSb", true, false));

        list.add(new LicenseSource
                ("AWt-rLm9c-mYlpw-rHOkd->TN0N-becyB-WgCvw-LRhpO->u5>z", "3H-0JGdn-4b6Xc-zoz4Z-wz<xj", false, false));

        list.add(new LicenseSource
                        ("A8v-aKj5V-T9wo9-ZvBhF-cePE4-aQ6Yp-xXADH-rulfG-eCNX5-ehuK0-3Yn5F-jrcLU-mNqvo-ntIbE-EIWvZ-MGm97-iWMPn-MB49O-2LNRk-yUtVV-J8siM-xil3R-bky>L-N31Sq-A>Mk<-tIHXd-ZqODD-n9ysI-<i<Ka-EwC5r-IX8UG-lwpJq-ENysA-QyPft-3st>w-VFY<n-GvpK>-wQBZT-nxTqP-MEzSm->OdGN-4JPzf-NngPK-2BuTM-HZx>x-jAKNa-HXmpS-f2rq7-LTYsI-rkAld-adQbj-tUSWq-zKJPl-uKT1K-uqgVu-xX118-zw8bv-TGRDK-kx0GK-EDNzu-VWxAQ-1ShFX-wBvnj-qVecg-uD9sH-lHlB3-QtI9S-cspLv-hlWD2-p5804-b0dvp-3PC7J-W1WAu-WFjXL-x7rrp-cWsCi-f<bGk-xsDRH-kll8z-SWFDG-DfXAg-uaMPQ-dL>H>-wzruv-QhXM5-I1n<Q-FPgvc-OIgpm-2Pu>K-q15zI-77js1-mLIDH-W2Mlz-VfrKA-kmn7T-fPPUr-aPnFn-wsCoa-kuMWq-eSqCu-HoSUo-IFTB6-GE0m7-Yocr7-<x2Dt-EDGp0-N91>C-m>O8F-wPOOM-zRbnj-OK2sL-vDms9-afpiV-N>>61-uclHU-OcZhW-Xxphi-xKeCv-u5Ghz-2rrD3-Fiy0N-O9nVY-uW9Rl-otY>k-i1Rh<-yotN7-7sIdv-mnZoK-4Alx<-0PgHA-GQffS-OHWt0-Z>WbY-ddegC-Rm>HT-HbAwY-nlxrT",
                                "2I-KEC<X-oTrRr-YC64E-xoMzM-9XWNq-qVMgQ-v5A<D-hyra1-N5qkB-2SIL>-P>uQY-h6dlC-Dtiq<-I1V5h-WlFth-Y0UB3-1>zg3-P><iH-koEK4-v3K60-Gd>2A-ydMRv-fF3Fu-Oe1fk-vtn8o-xjPlu-xyZy6-P>XsA-IjpDu-zBrFa-8vifT-WFvT1-CzqZA-g<HaV-9mymc-TUUmT-<LIyl-FrxrS-Xrbjd-zi5Bf-4iO<e-vQzSP-nkEBp-5S<SZ-LRPde-0xXx0-FYnX9-8fqWG-lNXwz-mK2RA-J1p2g-PNasW-o<xFI-ohydb-d5wFc-46pKg-ZYwrf-X6dVL-qYrSd-M97e1-<Bcwo-<yEMl-0vAPA-6>8gF-ZjbLV-Cm4Ig-<i1VV-OusNv", true, true));

        return list;
    }
}
