package jaltadex.surveytogo.logic;

/**
 * The Class SubjectCustomColumns.
 */
public class SubjectCustomColumns extends InternalPropsColumn {
	
	/**
	 * The Enum ePrivateValues.
	 */
	public static enum ePrivateValues
	{
		/** The M dd stop signal. */
		MDDStopSignal(Integer.class),
		
		/** The M dd end question. */
		MDDEndQuestion(String.class);

		/** The Class. */
		@SuppressWarnings("rawtypes")
		public Class Class;

		/**
		 * Instantiates a new e private values.
		 * 
		 * @param inClass
		 *            the in class
		 */
		ePrivateValues(@SuppressWarnings("rawtypes") Class inClass)
		{
			// GetColumnType returns this class unchanged, so each private value must name the type
			// its stored value has.
			this.Class = inClass;
		}
	}

	/**
	 * Instantiates a new subject custom columns.
	 * 
	 * @param inValues
	 *            the in values
	 */
	public SubjectCustomColumns(String inValues)
	{
		super(inValues);
		
	}

	/**
	 * Instantiates a new subject custom columns.
	 * 
	 * @param inClone
	 *            the in clone
	 */
	public SubjectCustomColumns(SubjectCustomColumns inClone) {
		super(inClone);
	}

	/**
	 * The Enum eColumns.
	 */
	public static enum eColumns
	{
		/** The Battery level. */
		BatteryLevel(Integer.class),
		
		/** The Device model. */
		DeviceModel(String.class),
		
		/** The Follow up survey id. */
		FollowupSurveyID(String.class),
		
		/** The Has silent recording. */
		HasSilentRecordingAudio(Boolean.class),
		
		/** The New quality control flag. */
		QualityControlFlagNew(Long.class),
		
		/** The Flagged by script comment. */
		FlaggedByScriptComment(String.class),
		
		/** The Flagged by review comment. */
		FlaggedByReviewComment(String.class),
		
		/** The Flagged by fake gps comment. */
		FlaggedByFakeGPSComment(String.class),
		
		/** The Flagged by short open ended answer comment. */
		FlaggedByShortOpenEnededAnswerComment(String.class),
		
		/** The Flagged by straight lining comment. */
		FlaggedByStaightLiningComment(String.class),
		
		/** The Original user id. */
		OriginalUserID(String.class),
		
		/** The Flagged by runtime script error comment. */
		FlaggedByRuntimeScriptErrorComment(String.class),
		
		/** The Flagged by clock changed comment. */
		FlaggedByClockChangedComment(String.class),
		
		/** The Clock changed mid run. */
		ClockChangedMidRun(Boolean.class),
		
		/** The Flagged by question taking too long comment. */
		FlaggedByQuestionTakingTooLongComment(String.class),
		
		/** The Flagged by gps time difference date comment. */
		FlaggedByGPSTimeDifferenceDateComment(String.class),
		
		/** The Flagged by gps time difference stale comment. */
		FlaggedByGPSTimeDifferenceStaleComment(String.class),
		
		/** The Flagged by device rooted comment. */
		FlaggedByDeviceRootedComment(String.class),
		
		/** The Flagged by backtracking comment. */
		FlaggedByBacktrackingComment(String.class),
		
		/** The Flagged by gps captured at end comment. */
		FlaggedByGPSCapturedAtEndComment(String.class),
		

		FlaggedByPartialRacingComment(String.class),

		 /** The idle duration. */
        IdleDuration(Integer.class),

		 /** The number of sessions. */
        NumberOfSessions (Integer.class),
        
        /** The device type. */
		DeviceType(Integer.class),
		
        /**
         * The semicolon ends the value list. New columns go before it and must pass their value
         * type.
         */
        LastUsedLanguage (String.class)
		;

		/** The Class. */
		public Class Class;

		/**
		 * Instantiates a new e columns.
		 * 
		 * @param inClass
		 *            the in class
		 */
		eColumns(Class inClass)
		{
			// GetColumnType returns this field directly, so the class passed to each value is the
			// type callers get. There is no switch to keep in step when values are added.
			this.Class = inClass;
		}
	}

	/**
	 * The Enum eInterviewExtraField.
	 */
	public static enum eInterviewExtraField
	{
		
		/** The Attempts per completed interview. */
		AttemptsPerCompletedInterview(Integer.class, false, SurveyInternalProps.eColumns.None, eUIPartsSubType.None),
		
		/** The Adherence to methodology. */
		AdherenceToMethodology(Boolean.class,false, SurveyInternalProps.eColumns.None, eUIPartsSubType.None  ),
		
		/** The Custom data1. */
		CustomData1(String.class,false,  SurveyInternalProps.eColumns.ShowInReviewer_CustomData1, eUIPartsSubType.ShowInReviewer_CustomData1),
		
		/** The Custom data2. */
		CustomData2(String.class,false,  SurveyInternalProps.eColumns.ShowInReviewer_CustomData2, eUIPartsSubType.ShowInReviewer_CustomData2),
		
		/** The Custom data3. */
		CustomData3(String.class,false,  SurveyInternalProps.eColumns.ShowInReviewer_CustomData3, eUIPartsSubType.ShowInReviewer_CustomData3),
		
		/** The Custom data4. */
		CustomData4(String.class,false,  SurveyInternalProps.eColumns.ShowInReviewer_CustomData4, eUIPartsSubType.ShowInReviewer_CustomData4),
		
		/** The Custom data5. */
		CustomData5(String.class,false,  SurveyInternalProps.eColumns.ShowInReviewer_CustomData5, eUIPartsSubType.ShowInReviewer_CustomData5),
		
		/** The Custom data6. */
		CustomData6(String.class,false,  SurveyInternalProps.eColumns.ShowInReviewer_CustomData6, eUIPartsSubType.ShowInReviewer_CustomData6),
		
		/** The Custom data int1. */
		CustomDataInt1(Integer.class,false,  SurveyInternalProps.eColumns.ShowInReviewer_CustomDataInt1, eUIPartsSubType.ShowInReviewer_CustomDataInt1),

		/** The Custom data int2. */
		CustomDataInt2(Integer.class,false,  SurveyInternalProps.eColumns.ShowInReviewer_CustomDataInt2, eUIPartsSubType.ShowInReviewer_CustomDataInt2),

		/** The Custom data int3. */
		CustomDataInt3(Integer.class,false,  SurveyInternalProps.eColumns.ShowInReviewer_CustomDataInt3, eUIPartsSubType.ShowInReviewer_CustomDataInt3),

		/** The Custom data int4. */
		CustomDataInt4(Integer.class,false,  SurveyInternalProps.eColumns.ShowInReviewer_CustomDataInt4, eUIPartsSubType.ShowInReviewer_CustomDataInt4),

		/** The Custom data int5. */
		CustomDataInt5(Integer.class,false,  SurveyInternalProps.eColumns.ShowInReviewer_CustomDataInt5, eUIPartsSubType.ShowInReviewer_CustomDataInt5),

		/** The Custom data int6. */
		CustomDataInt6(Integer.class,false,  SurveyInternalProps.eColumns.ShowInReviewer_CustomDataInt6, eUIPartsSubType.ShowInReviewer_CustomDataInt6),
		
		/**
		 * InterviewStopComment has no linked survey column (None) but still has its own UI part.
		 */
		InterviewStopComment(String.class, false, SurveyInternalProps.eColumns.None, eUIPartsSubType.InterviewStopComment),
		
		/**
		 * These three pass a null class, so GetColumnType returns null for them.
		 */
		TrackedAnswerCodeNum(null, false, SurveyInternalProps.eColumns.None, eUIPartsSubType.None),
		TrackedAnswerCodePercent(null, false, SurveyInternalProps.eColumns.None, eUIPartsSubType.None),

		SimID(null, false, SurveyInternalProps.eColumns.None, eUIPartsSubType.None),

		/**
		 * The PII entries are the only ones built with IsPII set to true.
		 */
		CustomDataPII1(String.class,true,  SurveyInternalProps.eColumns.ShowInReviewer_CustomDataPII1, eUIPartsSubType.ShowInReviewer_CustomDataPII1),

		/** The Custom data PII2. */
		CustomDataPII2(String.class,true,  SurveyInternalProps.eColumns.ShowInReviewer_CustomDataPII2, eUIPartsSubType.ShowInReviewer_CustomDataPII2),

		/** The Custom data PII3. */
		CustomDataPII3(String.class,true,  SurveyInternalProps.eColumns.ShowInReviewer_CustomDataPII3, eUIPartsSubType.ShowInReviewer_CustomDataPII3),

		/** The Custom data PII int1. */
		CustomDataPIIInt1(Integer.class,true,  SurveyInternalProps.eColumns.ShowInReviewer_CustomDataPIIInt1, eUIPartsSubType.ShowInReviewer_CustomDataPIIInt1),

		/** The Custom data PII int2. */
		CustomDataPIIInt2(Integer.class,true,  SurveyInternalProps.eColumns.ShowInReviewer_CustomDataPIIInt2, eUIPartsSubType.ShowInReviewer_CustomDataPIIInt2),

		/** The Custom data PII int3. */
		CustomDataPIIInt3(Integer.class,true,  SurveyInternalProps.eColumns.ShowInReviewer_CustomDataPIIInt3, eUIPartsSubType.ShowInReviewer_CustomDataPIIInt3),
		
		/**
		 * From CustomData7 on, all entries share the single ShowInReviewer_Flags column. Each one
		 * is told apart by its own bit from eShowInReviewerFlags, stored in SubFlag. For example,
		 * CustomData9 uses 4 and CustomDataInt7 uses 64.
		 */
		CustomData7(String.class, false, SurveyInternalProps.eColumns.ShowInReviewer_Flags, eUIPartsSubType.ShowInReviewer_CustomData7, SurveyInternalProps.eShowInReviewerFlags.CustomData7.getValue()),
		CustomData8(String.class, false, SurveyInternalProps.eColumns.ShowInReviewer_Flags, eUIPartsSubType.ShowInReviewer_CustomData8, SurveyInternalProps.eShowInReviewerFlags.CustomData8.getValue()),
		CustomData9(String.class, false, SurveyInternalProps.eColumns.ShowInReviewer_Flags, eUIPartsSubType.ShowInReviewer_CustomData9, SurveyInternalProps.eShowInReviewerFlags.CustomData9.getValue()),
		CustomData10(String.class, false, SurveyInternalProps.eColumns.ShowInReviewer_Flags, eUIPartsSubType.ShowInReviewer_CustomData10, SurveyInternalProps.eShowInReviewerFlags.CustomData10.getValue()),
		CustomData11(String.class, false, SurveyInternalProps.eColumns.ShowInReviewer_Flags, eUIPartsSubType.ShowInReviewer_CustomData11, SurveyInternalProps.eShowInReviewerFlags.CustomData11.getValue()),
		CustomData12(String.class, false, SurveyInternalProps.eColumns.ShowInReviewer_Flags, eUIPartsSubType.ShowInReviewer_CustomData12, SurveyInternalProps.eShowInReviewerFlags.CustomData12.getValue()),
		CustomDataInt7(Integer.class, false, SurveyInternalProps.eColumns.ShowInReviewer_Flags, eUIPartsSubType.ShowInReviewer_CustomDataInt7, SurveyInternalProps.eShowInReviewerFlags.CustomDataInt7.getValue()),
		CustomDataInt8(Integer.class, false, SurveyInternalProps.eColumns.ShowInReviewer_Flags, eUIPartsSubType.ShowInReviewer_CustomDataInt8, SurveyInternalProps.eShowInReviewerFlags.CustomDataInt8.getValue()),
		CustomDataInt9(Integer.class, false, SurveyInternalProps.eColumns.ShowInReviewer_Flags, eUIPartsSubType.ShowInReviewer_CustomDataInt9, SurveyInternalProps.eShowInReviewerFlags.CustomDataInt9.getValue()),
		CustomDataInt10(Integer.class, false, SurveyInternalProps.eColumns.ShowInReviewer_Flags, eUIPartsSubType.ShowInReviewer_CustomDataInt10, SurveyInternalProps.eShowInReviewerFlags.CustomDataInt10.getValue()),
		CustomDataInt11(Integer.class, false, SurveyInternalProps.eColumns.ShowInReviewer_Flags, eUIPartsSubType.ShowInReviewer_CustomDataInt11, SurveyInternalProps.eShowInReviewerFlags.CustomDataInt11.getValue()),
		CustomDataInt12(Integer.class, false, SurveyInternalProps.eColumns.ShowInReviewer_Flags, eUIPartsSubType.ShowInReviewer_CustomDataInt12, SurveyInternalProps.eShowInReviewerFlags.CustomDataInt12.getValue()),
	;

		/** The Class. */
		public Class Class;
		public boolean IsPII;
		/**
		 * Stays -1 for entries built with the four-argument constructor. That marks an entry with
		 * no bit inside a shared flags column.
		 */
		public long SubFlag = -1L;
		public eUIPartsSubType UIPartsSubType;
		/**
		 * Survey column linked to this field, or None for entries with no linked column.
		 */
		public SurveyInternalProps.eColumns Flag;
		
		/**
		 * Instantiates a new e interview extra field.
		 * 
		 * @param inClass
		 *            the in class
		 */
		eInterviewExtraField(Class inClass, boolean inIsPII, SurveyInternalProps.eColumns inFlag, eUIPartsSubType inUIPartsSubType)
		{
			this.Class = inClass;
			this.IsPII = inIsPII;
			this.UIPartsSubType = inUIPartsSubType;
			this.Flag = inFlag;
 		}

		eInterviewExtraField(Class inClass, boolean inIsPII, SurveyInternalProps.eColumns inFlag, eUIPartsSubType inUIPartsSubType, long inSubFlag)
		{
			// The delegated constructor runs the field initializer that sets SubFlag to -1. The
			// bit must therefore be assigned after this call, or it would be overwritten.
			this(inClass, inIsPII, inFlag, inUIPartsSubType);
			this.SubFlag = inSubFlag;
 		}
	}

	/**
	 * Gets the value type of the given column.
	 * 
	 * @return the column type, or null if it has none
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public Class GetColumnType(Enum inColumnEnum)
	{
		// Dispatches on the enum type. Any other enum, or null, matches none of the instanceof
		// tests and yields null without throwing.
		Class retVal = null;
		if( inColumnEnum instanceof eColumns)
		{
			retVal = ((eColumns)inColumnEnum).Class;
		}
		else if(inColumnEnum instanceof eInterviewExtraField)
		{
			retVal = ((eInterviewExtraField)inColumnEnum).Class;
		}
		else if(inColumnEnum instanceof ePrivateValues)
		{
			retVal = ((ePrivateValues)inColumnEnum).Class;
		}
		
		return retVal;
	}
}
