/*
 * Checks the ad calls by reading the lines the app logs under the tag "Ads". Opening the editor
 * loads a banner and an interstitial. The interstitial manager loads once on creation and again
 * after every show.
 */
package com.melneria.insta.giddy.photo;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

public class AdsTest extends EditorTestBase {

	@Before
	public void clearLog() {
		// Logs kept from an earlier test would otherwise be read as this test's calls.
		ShadowLog.clear();
	}

	private static List<String> adLog() {
		return ShadowLog.getLogsForTag("Ads").stream().map(log -> log.msg).collect(Collectors.toList());
	}

	@Test
	public void editorLoadsTheBannerAndTheInterstitial() throws Exception {
		openEditor(picture("photo.jpg", 400, 300, Color.RED));
		assertEquals(List.of("banner loadAd", "interstitial loadAd placeholder-interstitial-unit"), adLog());
	}

	@Test
	public void interstitialLoadsAtOnceAndAgainAfterEachShow() {
		InterstitialAdManager ads = new InterstitialAdManager(context());
		ads.showAd();
		ads.showAd();
		String load = "interstitial loadAd placeholder-interstitial-unit";
		String show = "interstitial show placeholder-interstitial-unit";
		// Creation gives the first load, and each show is followed by a new load, hence five
		// entries for two shows.
		assertEquals(List.of(load, show, load, show, load), adLog());
	}
}
