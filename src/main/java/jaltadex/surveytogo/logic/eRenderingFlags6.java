package jaltadex.surveytogo.logic;

import java.util.HashMap;

/**
 * Each flag is one distinct bit, so flags combine into a single long mask; None is 0.
 */
public enum eRenderingFlags6 {
	None(0x0), 
			/** Specifies whether to show the topics images when rendering the survey */ 
			ExtendScreenShowTopicImages(0x1), 
			/** Override the extended screen show topic images from the survey properties */ 
			OverrideSurveyExtendScreenShowTopicImages(0x2), 
			/** Specifies whether to hide the grid header */ 
			DoNotShowGridHeader(0x4), 
			/** Override the extended screen show answer summary from the survey properties */ 
			OverrideSurveyExtendScreenShowAnswersSummary(0x8), 
			/** Specifies whether to hide the topic headers */ 
			DoNotShowTopicHeaders(0x10), 
			/** Specifies whether to position the topics on images in an unordered fashion */ 
			PositionTopicsOnImageUnorderedMode(0x20), 
			/** Specifies whether to show the answers above the topics when rendering the survey */ 
			ExtendScreenAnswersAboveTopics(0x40), 
			/** Override the extended screen show answers above topic from the survey properties */ 
			OverrideSurveyExtendScreenAnswersAboveTopics(0x80), 
			/** Specifies whether to show the headers flat */ 
			ShowHeadersFlat(0x100), /** Forces the answer and the text to be positioned immediately besides each other */ ShowRightStatementAligned(0x200), 
			/** Renders the question with a highlight border */ RenderAsHighlightBorder(0x400), 
			/** Specifies whether to capture the silent recordings of this subject without asking the user to confirm it. */ SilentCaptureResult(0x800), 
			/** Specifies whether the header image was set to full width */ HeaderAttachmentFullWidth(0x1000), 
			/** Specifies whether the header image will automatic advance on click */ HeaderImageAttachAutoAdvanceOnClick(0x2000), 
			/** Force the column count to stay equal to the value of the columns count property */ ForceExactColumnCount(0x4000), 
			/** renders the scale as a table type question */ RenderScaleAsTable(0x8000), 
			/** Specifies whether to show time as 24 hours format instead of AM/PM */ Force24HoursFormat(0x10000), 
			/** Specifies whether to show time as 12 hours format */ Force12HoursFormat(0x20000), 

			ExtendScreenShowInstructions(0x40000),
			/** Override the extended screen show instructions from the survey properties */ OverrideSurveyExtendScreenShowInstructions(0x80000),
			// Specifies whether to allow horizontal scrolling
			AllowHorizontalScrolling(0x100000),
			/** Specifies whether to use the CAWI generic design */ UseCAWIGenericDesign(0x200000),
			/** Override the UseCAWIGenericDesign of the question from the survey properties */ OverrideSurveyUseCAWIGenericDesign(0x400000) ,
			/** Indicate whether to hide the option to select files from the gallery */ MultimediaQuestionHideAddFromGallery(0x800000),
			/** Override the MultimediaQuestionHideAddFromGallery of the question from the survey properties */ OverrideSurveyMultimediaQuestionHideAddFromGallery(0x1000000) ,

			/** Indicate whether to ShowNumericSeparators for the question */ ShowNumericSeparators(0x2000000),
			/** Override the ShowNumericSeparators of the question from the survey properties */ OverrideSurveyShowNumericSeparators(0x4000000),
			ShowTotalNumericBottom(0x8000000),
			
			// General Maxdiff properties
			RenderAsMaxDiff(0x10000000),
			
			/** Indicate whether to split Tabular questions by topics to different screens  */
		    SplitGridQuestions(0x20000000),
		    /** Override the SplitGridQuestions of the question from the survey properties */
		    OverrideSurveySplitGridQuestions(0x40000000),
		    
		    /**Indicate whether to collect the document attached to the question */    
		    CollectDocument(0x80000000L),
		    
		    /**Indicate whether to collect custom content attached to the question */    
		    CollectCustom(0x100000000L),
		     
			/**
			 * Values from 0x80000000 up need the L suffix. As an int literal, 0x80000000 is
			 * -2147483648, which would widen to 0xFFFFFFFF80000000. Without the suffix,
			 * 0x100000000 does not compile at all.
			 */
			;

	/**
	 * A long, because the flags reach 0x100000000, beyond the int range.
	 */
	private long longValue;
	/**
	 * No initializer, because enum constants are constructed before later static initializers run.
	 * An initializer here would discard the entries the constructors had already added.
	 */
	private static java.util.HashMap<Long, eRenderingFlags6> mappings;

	private static synchronized java.util.HashMap<Long, eRenderingFlags6> getMappings() {
		if (mappings == null) {
			mappings = new java.util.HashMap<Long, eRenderingFlags6>();
		}
		return mappings;
	}

	private eRenderingFlags6(long value) {
		longValue = value;
		getMappings().put(longValue, this);
	}

	public long getValue() {
		return longValue;
	}

	/**
	 * Exact lookup of a single registered value. A mask with two or more bits set, such as 0x3,
	 * returns null, as does any unused bit.
	 */
	public static eRenderingFlags6 forValue(long value) {
		return getMappings().get(value);
	}
}
