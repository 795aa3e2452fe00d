/*
 * Checks the colours AmpButton applies from app domain and item settings. The background must be a
 * StateListDrawable of LayerDrawables with GradientDrawable layers, and the text must use a
 * ColorStateList. layer and assertTextColors pick the entry for a given state set. Face and
 * pressed colours land on fixed layer indexes, so changing the background resource's layer order
 * would break these tests.
 */
package com.zenvevia.amp.lib.button;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.TestContent;
import com.zenvevia.amp.lib.challenge.ChallengeInstructionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmpButtonTest {

	private static final int[] PRESSED = {android.R.attr.state_pressed};
	private static final int[] ENABLED = {android.R.attr.state_enabled};
	/**
	 * An empty state set has no state_enabled, so it selects the entry that applies when the
	 * button is disabled.
	 */
	private static final int[] DISABLED = {};

	private static AmpButton challengeButton() {
		// Item 14 opens ChallengeInstructionsActivity, whose start button is an AmpButton.
		Intent i = LibraryApplication.getNavigationManager().getIntentForItem(14);
		AppCompatActivity a = Robolectric.buildActivity(ChallengeInstructionsActivity.class, i).setup().get();
		return (AmpButton) a.findViewById(R.id.challenge_instructions_btn);
	}

	/** Colour of a layer of the drawable the button's background shows in the given state. */
	private static int layer(Button b, int[] state, int layer) {
		StateListDrawable s = (StateListDrawable) b.getBackground();
		// findStateDrawableIndex returns the first entry that matches, so entry order in the list
		// decides which drawable a state gets.
		LayerDrawable d = (LayerDrawable) s.getStateDrawable(s.findStateDrawableIndex(state));
		return ((GradientDrawable) d.getDrawable(layer)).getColor().getDefaultColor();
	}

	private static void assertTextColors(Button b, int normal, int pressed, int disabled) {
		ColorStateList t = b.getTextColors();
		assertEquals(normal, t.getColorForState(ENABLED, 0));
		assertEquals(pressed, t.getColorForState(PRESSED, 0));
		assertEquals(disabled, t.getColorForState(DISABLED, 0));
	}

	@Test
	public void challengeButtonTakesAppDomainColors() {
		AmpButton b = challengeButton();
		int face = Color.rgb(26, 76, 139), pressed = Color.rgb(242, 140, 40);
		assertEquals(face, layer(b, ENABLED, 2));
		assertEquals(face, layer(b, ENABLED, 3));
		assertEquals(face, layer(b, DISABLED, 3));
		// Layer 0 when pressed is the pressed colour at alpha 144 of 255.
		assertEquals(Color.argb(144, 242, 140, 40), layer(b, PRESSED, 0));
		assertEquals(pressed, layer(b, PRESSED, 3));
		assertEquals(pressed, layer(b, PRESSED, 4));
		assertTextColors(b, Color.WHITE, Color.rgb(34, 34, 34), Color.rgb(100, 100, 100));
	}

	@Test
	public void setupButtonColorsUsesButtonArgumentsOnThatButtonOnly() {
		TestContent.setExtra(14, "ButtonColor", "10,20,30");
		TestContent.setExtra(14, "ButtonTextColor", "1,2,3");
		AmpButton b = challengeButton();
		// Item ButtonColor replaces the face on layer 3 in both the enabled and pressed states.
		assertEquals(Color.rgb(10, 20, 30), layer(b, ENABLED, 3));
		assertEquals(Color.rgb(10, 20, 30), layer(b, PRESSED, 3));
		// ButtonTextColor sets both the normal and pressed text, while the disabled colour stays
		// 100,100,100.
		assertTextColors(b, Color.rgb(1, 2, 3), Color.rgb(1, 2, 3), Color.rgb(100, 100, 100));
		// The shared resource keeps its own face colour for every other user of it.
		LayerDrawable shared = (LayerDrawable) LibraryApplication.context.getResources().getDrawable(R.drawable.amp_button_background);
		// The button must change its own copy of the drawable, otherwise this shared instance
		// would show 10,20,30.
		assertEquals(Color.rgb(26, 76, 139), ((GradientDrawable) shared.getDrawable(3)).getColor().getDefaultColor());
	}

	@Test
	public void noButtonColorLeavesBackgroundAndDisabledColorApplies() throws Exception {
		TestContent.setAppDomain("ButtonColor", null);
		TestContent.setAppDomain("ButtonDisabledTextColor", "7,8,9");
		AmpButton b = new AmpButton(LibraryApplication.context);
		// Without an app domain ButtonColor, a new button keeps its original background.
		assertFalse(b.getBackground() instanceof StateListDrawable);
		assertTextColors(b, Color.WHITE, Color.rgb(34, 34, 34), Color.rgb(7, 8, 9));
	}
}
