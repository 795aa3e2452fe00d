package com.zenvevia.amp.lib.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.color.ColorService;
import com.zenvevia.amp.lib.util.PxConverter;
import com.zenvevia.amp.lib.util.Utils;

/**
 * A Button styled from app domain settings. Every constructor applies the configured background
 * and text colors after super, so a caller's own setBackground or setTextColor afterwards replaces
 * them.
 */
public class AmpButton extends Button {

	public static final String BUTTON_COLOR_ADS = "ButtonColor";
	public static final String BUTTON_PRESSED_COLOR_ADS = "ButtonPressedColor";
	public static final String BUTTON_TEXT_COLOR_ADS = "ButtonTextColor";
	public static final String BUTTON_PRESSED_TEXT_COLOR_ADS = "ButtonPressedTextColor";
	public static final String BUTTON_DISABLED_TEXT_COLOR_ADS = "ButtonDisabledTextColor";
	private static final String BUTTON_DISABLED_TEXT_COLOR_DEFAULT = "100,100,100,1.0";
	private static final String PRESSED_GLOW_ALPHA = "144";
	private static final String BUTTON_SHADOW_ALPHA = "136";
	private static final int STROKE_WIDTH = 2; // in dp

	public AmpButton(Context context) {
		super(context);
		setupButtonBackground();
		setupTextColor();
	}

	public AmpButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupButtonBackground();
		setupTextColor();
	}

	public AmpButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupButtonBackground();
		setupTextColor();
	}

	/**
	 * Sets up the default, pressed, and disabled states.
	 * 
	 * Factors in dynamic color profile settings 
	 */
	private void setupButtonBackground() {

		Drawable regularDrawable = getRegularBackground();
		Drawable pressedDrawable = getPressedBackground();
		setBackground(regularDrawable, pressedDrawable);

	}

	/**
	 * Sets up the default, pressed, and disabled states.
	 * If a pressed drawable is null or not given, the regular drawable will be used in its place.
	 * 
	 * @param regularDrawable drawable to be used
	 * @param pressedDrawable pressed drawable to be used
	 */
	public void setBackground(Drawable regularDrawable, Drawable pressedDrawable) {

		// A null regular drawable, which is what a null or blank color string produces, leaves the
		// current background as it is.
		if(regularDrawable != null) {
			//if pressed is null, set it to regular/normal
			if(pressedDrawable == null) pressedDrawable = regularDrawable;

			// Set statue list
			StateListDrawable stateDrawable = new StateListDrawable();

			// three possible button states:
			stateDrawable.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
			// A StateListDrawable uses the first entry that matches, so the pressed entry must
			// stay first. Enabled and disabled both use the regular drawable, so a disabled button
			// only differs in its text color.
			stateDrawable.addState(new int[] {android.R.attr.state_enabled}, regularDrawable);
			stateDrawable.addState(new int[] {-android.R.attr.state_enabled}, regularDrawable);

			setBackgroundDrawable(stateDrawable);
		}
	}

	/**
	 * Sets up the default, pressed, and disabled states.
	 * If a pressed color is null or not given, the normal color will be used in its place.
	 * 
	 * @param buttonColor String color to be used
	 * @param buttonPressedColor String pressed color to be used
	 */
	public void setBackground(String buttonColor, String buttonPressedColor) {
		// A blank pressed color gives a null pressed drawable, so the regular one is also used
		// when pressed.
		setBackground(getRegularBackground(buttonColor), getPressedBackground(buttonPressedColor));
	}
	
	private Drawable getRegularBackground() {
		String colorString = LibraryApplication.getAppDomainSetting(BUTTON_COLOR_ADS);
		return getRegularBackground(colorString);
	}
	
	private Drawable getRegularBackground(String colorString) {
		LayerDrawable button = null;

		// Protect against a null color string
		if (colorString != null && colorString.trim().length() != 0) {
			Resources res = LibraryApplication.context.getResources();
			// Mutated so the colors set below stay on this button and leave the resource's shared
			// state to other buttons.
			button = (LayerDrawable) res.getDrawable(R.drawable.amp_button_background).mutate();

			// Indexes 2 and 3 follow the layer order in amp_button_background. The pressed
			// drawable has an extra glow layer at 0, so its matching layers sit at 3 and 4.
			// Reordering either resource breaks these casts.
			GradientDrawable sides = (GradientDrawable)button.getDrawable(2);
			GradientDrawable mainButton = (GradientDrawable)button.getDrawable(3);

			setColors(colorString, sides, mainButton);
		}

		return button;
	}

	/**
	 * Gives a Pressed Drawable using pressed settings from the domain json file
	 * @return pressedBackground drawable or null if no value is given
	 */
	private Drawable getPressedBackground() {
		String pressedColorString = LibraryApplication.getAppDomainSetting(BUTTON_PRESSED_COLOR_ADS);
		return getPressedBackground(pressedColorString);
	}

	/**
	 * Gives a Pressed Drawable using settings passed in as parameters
	 * @param pressedColor String color
	 * @return pressedBackground drawable or null if no value is given
	 */
	private Drawable getPressedBackground(String pressedColor) {
		LayerDrawable pressed = null;

		// Protect against a null string in pressed color
		if (pressedColor != null && pressedColor.trim().length() != 0) {
			Resources res = LibraryApplication.context.getResources();
			pressed = (LayerDrawable) res.getDrawable(R.drawable.amp_button_background_pressed).mutate();

			// Set ring to the pressed color.
			int pressedColorGlow = ColorService.getColorInt(pressedColor, PRESSED_GLOW_ALPHA);
			// The glow ring is the pressed color at PRESSED_GLOW_ALPHA.
			GradientDrawable glow = (GradientDrawable)pressed.getDrawable(0);
			glow.setColor(pressedColorGlow);

			GradientDrawable sides = (GradientDrawable)pressed.getDrawable(3);
			GradientDrawable mainButton = (GradientDrawable)pressed.getDrawable(4);

			setColors(pressedColor, sides, mainButton);
		}

		return pressed;
	}

	private void setColors(String colorString, GradientDrawable sides, GradientDrawable mainButton) {
		// Set fill to solid color, not transparent
		int solidColor = ColorService.getColorInt(colorString);

		// Set stroke to half transparent color
		int strokeColor = ColorService.getColorInt(colorString, BUTTON_SHADOW_ALPHA);

		// Sides and fill share the opaque color. Only the stroke uses BUTTON_SHADOW_ALPHA.
		sides.setColor(solidColor);
		mainButton.setColor(solidColor);
		// The int cast truncates the converted width toward zero.
		mainButton.setStroke((int)PxConverter.convertDpToPixel(STROKE_WIDTH), strokeColor);
	}
	
	private void setupTextColor() {
		// Get ADS 
		String textColorString = LibraryApplication.getAppDomainSetting(BUTTON_TEXT_COLOR_ADS);
		String pressedTextColorString = LibraryApplication.getAppDomainSetting(BUTTON_PRESSED_TEXT_COLOR_ADS);
		String disabledTextColorString = LibraryApplication.getAppDomainSetting(BUTTON_DISABLED_TEXT_COLOR_ADS);
		setTextColor(textColorString, pressedTextColorString, disabledTextColorString);
	}

	public void setTextColor(String textColorString, String pressedTextColorString) {
		// Passing a null disabled color selects BUTTON_DISABLED_TEXT_COLOR_DEFAULT.
		setTextColor(textColorString, pressedTextColorString, null);
	}
	
	public void setTextColor(String textColorString, String pressedTextColorString, String disabledTextColorString) {
		
		// Pressed text falls back to the normal text color. If the normal color is null, nothing
		// is applied at all, not even the disabled color.
		if( ( pressedTextColorString == null ) && ( textColorString != null ) ) {
			pressedTextColorString = textColorString;
		}
		
		// Catch null text string. Continue if pressed string is null since we set it to text string.
		if (textColorString != null) {
			int buttonTextColor = ColorService.getColorInt(textColorString);
			int buttonPressedTextColor = ColorService.getColorInt(pressedTextColorString);
			int disabledColor = !Utils.isNullOrEmpty(disabledTextColorString) ?
					ColorService.getColorInt(disabledTextColorString) :
					ColorService.getColorInt(BUTTON_DISABLED_TEXT_COLOR_DEFAULT);

			// ColorStateList takes the first matching state set, so pressed and focused win over
			// disabled, and the trailing empty set is the default for every other state.
			ColorStateList textColor = new ColorStateList(
					new int[][]{
							new int[] { android.R.attr.state_pressed},
							new int[] { android.R.attr.state_focused},
							new int[] { -android.R.attr.state_enabled},
							new int[] { }},
					new int[] { buttonPressedTextColor,
							buttonPressedTextColor,
							disabledColor, 
							buttonTextColor});
			
			setTextColor(textColor);
		}
	}
}
