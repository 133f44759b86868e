package jaltadex.surveytogo.logic;

import java.util.HashMap;

/**
 * The Class SurveyInternalProps.
 */
public class SurveyInternalProps extends InternalPropsColumn {

	/**
	 * Bit values for the single ShowInReviewer_Flags column, one power of two per field, so
	 * several fit in one long. For example, CustomData7 with CustomDataInt7 gives 1 | 64 = 65. The
	 * highest bit is 2048, so twelve bits are used.
	 */
	public static enum eShowInReviewerFlags
	{
		CustomData7(1),
		CustomData8(2), 
		CustomData9(4),
		CustomData10(8),
		CustomData11(16), 
		CustomData12(32),
		CustomDataInt7(64), 
		CustomDataInt8(128), 
		CustomDataInt9(256), 
		CustomDataInt10(512),
		CustomDataInt11(1024), 
		CustomDataInt12(2048),;
 
		
		private long longValue;                         
		/**
		 * Left without an initializer. Enum constants are built before later static initializers
		 * run, so an initializer here would replace the map after the constructors had filled it.
		 * Reaching the map through getMappings also lets the constructors use it; a direct static
		 * field reference from an enum constructor does not compile.
		 */
		private static HashMap<Long, eShowInReviewerFlags> mappings;
		/**
		 * Synchronized so the lazy creation cannot run twice when called from several threads.
		 */
		private static synchronized HashMap<Long, eShowInReviewerFlags> getMappings()
		{
			if (mappings == null) 
			{
				mappings = new HashMap<Long, eShowInReviewerFlags>();
			}
			return mappings;
		}

		// constructor
		private eShowInReviewerFlags(long inValue) {
			longValue = inValue;
			getMappings().put(inValue, this);
		}

		// value getter
		public long getValue() {
			return longValue;
		}

		// mapping
		public static eShowInReviewerFlags forValue(long value) {
			// Only single-bit values are registered, so a combined mask such as 65 returns null.
			return getMappings().get(value);
		}
 
	}
	
	
	/**
	 * Instantiates a new survey internal props.
	 * 
	 * @param inValues
	 *            the in values
	 */
	public SurveyInternalProps(String inValues) {
		super(inValues);

	}

	/**
	 * Gets the value type of the given column.
	 * 
	 * @return the column type
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public Class GetColumnType(Enum inColumnEnum) {
		Class retVal = null;
		// The cast assumes a SurveyInternalProps.eColumns value. Another enum type throws
		// ClassCastException, and null throws NullPointerException.
		switch ((eColumns) inColumnEnum) {

		case ExtendScreenAnswerColumnCount:
		case ExtendScreenTopicColumnCount:
		case FlagIfOpenEndedTextLenLessThan:
		case FlagIfSessionsAmountOver:
		case FlagByAnswerCodeCode:
		case FlagByAnswerCodePrecentage:
		case SilentVideoLimitInSeconds:
		case SilentRecordingLimitInSeconds:
		case FlagQuestionTakingTooLongLength:
		case GDPRLimitGPSAccuracyValue:
		case MetaBucketGroupsID:
		case FlagByPartialRacingType:
		case FlagByPartialRacingCount:
		case FlagByPartialRacingSeconds:
			retVal = Integer.class;
			break;

		case ExtendScreenEnable:
		case ExtendScreenFullDuplication:
		case ExtendScreenShowQuestionText:
		case ExtendScreenShowAnswerImages:
		case ExtendScreenShowTopicImages:
		case ExtendScreenShowTopics:
		case ExtendScreenShowInstructions:
		case ExtendScreenShowAnswers:
		case ExtendScreenShowAttachments:
		case ExtendScreenShowAnswersSummary:
		case DoNotShowQuotaTab:
		case ExtendScreenAnswersAboveTopics:
		case FlagSingleChoice:
		case ApplyOpenEndedFlagForGrid:
		case UsePrpgressBarInNavigation:
		case ReplaceMultiTopicVarsWithDimensionsVarsInExport:
		case ShowInReviewer_CustomData1:
		case ShowInReviewer_CustomData2:
		case ShowInReviewer_CustomData3:
		case ShowInReviewer_CustomData4:
		case ShowInReviewer_CustomData5:
		case ShowInReviewer_CustomData6:
		case ShowInReviewer_CustomDataInt1:
		case ShowInReviewer_CustomDataInt2:
		case ShowInReviewer_CustomDataInt3:
		case ShowInReviewer_CustomDataInt4:
		case ShowInReviewer_CustomDataInt5:
		case ShowInReviewer_CustomDataInt6:
		case FlagClockChanged:
		case HideSurveyTopBanner:
		case ReviewFlaggedSubjects:
		case FlagQuestionTakingTooLong:
		case FlagGPSTimeDifferenceDate:
		case FlagGPSTimeDifferenceStale:
		case ShowInReviewer_CustomDataPII2:
		case ShowInReviewer_CustomDataPII3:
		case ShowInReviewer_CustomDataPIIInt1:
		case ShowInReviewer_CustomDataPIIInt2:
		case ShowInReviewer_CustomDataPII1:
		case ShowInReviewer_CustomDataPIIInt3:
		case HideLanguageMenu:
		case UseExtendedAnswerTopicTexts:
		case DoNotFlagGPSServicesOff:
			retVal = Boolean.class;
			break;

		case FlagIfConductedAfter:
		case FlagIfConductedBefore:
			retVal = Double.class;
			break;

		// ShowInReviewer_Flags is caught here, so its Type of long.class is never returned;
		// callers get Long.class instead.
		case eQualityControlFlagNew:
		case ShowInReviewer_Flags:
			retVal = Long.class;
			break;
		default:
			// Only columns without an explicit case reach this point. Their Type is null unless a
			// class was passed to the constructor, so None yields null.
			retVal = ((eColumns) inColumnEnum).Type;
		}

		return retVal;
	}

	/**
	 * The Enum eColumns.
	 */
	public static enum eColumns {
		/**
		 * None is the first value, ordinal 0. Entries with no linked survey column use it.
		 */
		None, /** Number of columns in the Extend screen. */
		ExtendScreenAnswerColumnCount, 
		
		/** Number of columns of the topics in the Extend screen. */ 
		ExtendScreenTopicColumnCount, 
		
		/** Value indicate whether the answer screen is presented in one of the alternate layout. */ 
		ExtendScreenEnable, 
		
		/** Value indicate whether the full duplication mode is enabled when selecting multiple answers. */
		ExtendScreenFullDuplication, 
		
		/** Value indicate whether the question text will be displayed at the top of the extended screen. */ 
		ExtendScreenShowQuestionText, 
		
		/** Value indicate whether the answer images will be displayed in the extended screen. */ 
		ExtendScreenShowAnswerImages, 
		
		/** Value indicate whether the topic images (grid) will be displayed in the topic cell. */ 
		ExtendScreenShowTopicImages, 
		
		/** Value indicate whether to show topics (grid). */ 
		ExtendScreenShowTopics, 
		
		/** Value indicate whether to show answers. */ 
		ExtendScreenShowAnswers,
		
		/** Value indicate whether attachments will be displayed in the extended screen. */ 
		ExtendScreenShowAttachments, 
		
		/** Value indicate whether to show answers summary (grid). */ 
		ExtendScreenShowAnswersSummary,
		
		/** Value indicate whether to hide the 'Quota' tab.*/ 
		DoNotShowQuotaTab,
		
		/** Value indicate whether the extended screen shows the answers above the topics or not.*/ 
		ExtendScreenAnswersAboveTopics,
		
		/** Flag the survey if an open ended answer text length is less than this value*/ 
		FlagIfOpenEndedTextLenLessThan,

		/** Value indicate whether to flag the survey on single choice answering*/ 
		FlagSingleChoice,
		
		/** Flag the survey if the amount of sessions exceeds this value */ 
		FlagIfSessionsAmountOver,
		
		/** Flag the survey if the interview was conducted before this value*/ 
		FlagIfConductedBefore,
		
		/** Flag the survey if the interview was conducted after this value*/ 
		FlagIfConductedAfter,
		ApplyOpenEndedFlagForGrid, // bool
		FlagByAnswerCodeCode, // int
		FlagByAnswerCodePrecentage, //  int
		UsePrpgressBarInNavigation,  // bool
		ReplaceMultiTopicVarsWithDimensionsVarsInExport, // bool
		ShowInReviewer_CustomData1, // bool
		ShowInReviewer_CustomData2, // bool
		ShowInReviewer_CustomData3, // bool
		ShowInReviewer_CustomData4, // bool
		ShowInReviewer_CustomData5, // bool
		ShowInReviewer_CustomData6, // bool
		ShowInReviewer_CustomDataInt1, // bool
		ShowInReviewer_CustomDataInt2,  //bool
		ShowInReviewer_CustomDataInt3, //bool
		ShowInReviewer_CustomDataInt4, // bool
		ShowInReviewer_CustomDataInt5, //bool
		ShowInReviewer_CustomDataInt6, // bool
		SilentVideoLimitInSeconds, // int
		SilentRecordingLimitInSeconds,  // int
		FlagClockChanged,
		HideSurveyTopBanner,
		ReviewFlaggedSubjects,
		FlagQuestionTakingTooLong,
		FlagQuestionTakingTooLongLength,
		FlagGPSTimeDifferenceDate,
		FlagGPSTimeDifferenceStale,
		GDPRLimitGPSAccuracyValue,
		DoNotFlagGPSServicesOff,
		eQualityControlFlagNew,
		ExtendScreenShowInstructions ,
		MetaBucketGroupsID, // int
		ShowInReviewer_CustomDataPII1, // bool
		ShowInReviewer_CustomDataPII2, // bool
		ShowInReviewer_CustomDataPII3, // bool
		ShowInReviewer_CustomDataPIIInt1, // bool
		ShowInReviewer_CustomDataPIIInt2, //bool
		ShowInReviewer_CustomDataPIIInt3, // bool
		FlagByPartialRacingType, // int
		FlagByPartialRacingCount, // int
		FlagByPartialRacingSeconds, // int
		HideLanguageMenu, //bool
		/**
		 * The only value given a class. All others get a null Type from the no-argument
		 * constructor.
		 */
		ShowInReviewer_Flags(long.class),
		UseExtendedAnswerTopicTexts;
		
		public Class Type;

		// constructor
		private eColumns(Class inClass) {
			this.Type = inClass;
		}

		private eColumns() {
			this.Type = null;
		}

	}

	 
}
