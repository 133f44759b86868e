package jaltadex.surveytogo.logic;

import jaltadex.surveytogo.compatability.Guid;

/**
 * The Class QuestionInternalProps.
 */
public class QuestionInternalProps extends InternalPropsColumn
{

	/**
	 * Instantiates a new question internal props.
	 * 
	 * @param inValues
	 *            the in values
	 */
	public QuestionInternalProps(String inValues)
	{
		super(inValues);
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
		// Columns without a case here, such as ComboBackColor and MultimediaCustomExtensions, fall
		// to default and get null. The type notes after the enum values are never read, so a new
		// column needs its own case here.
		Class retVal = null;
		// The cast assumes a QuestionInternalProps.eColumns value. Any other enum type throws
		// ClassCastException, and null throws NullPointerException.
		switch ((eColumns) inColumnEnum)
		{

			case GridHeaderRowBGColor:
			case GridHeaderColumnBGColor:
			case GridHeaderCornerBGColor:
			case GridCellBGColor:
			case GridCellAltBGColor:
			case GridCellSelectedBGColor:
			case GridCellOSBGColor:
			case GridCellOSErrorBGColor:
			case GridBorderColor:
			case PoistionTopicsOnImageAreas:
			case HighlightBorderColor:
			case CssPrefix:
				retVal = String.class;
				break;

			case MultimediaQuestionLimitAttachments:
			case IsRelevantForFlagByAnswerCode:
			case ShowSkipVideoButton:
				retVal = Boolean.class;
				break;

			case GridBorderWidth:
			case AnswerPanelWidth:
			case FlagByAnswerCodeReleveantAnswerID:
			case HighlightBorderWidth:
				retVal = Integer.class;
				break;

			case HeaderAttachment:
				retVal = Guid.class;
				break;

			default:
				break;
		}

		return retVal;
	}

	/**
	 * The Enum eColumns.
	 */
	public static enum eColumns
	{
		PoistionTopicsOnImageAreas, // String
		MultimediaQuestionLimitAttachments, // bool
		IsRelevantForFlagByAnswerCode, // bool
		FlagByAnswerCodeReleveantAnswerID, // int
		GridHeaderRowBGColor, // string
		GridHeaderColumnBGColor, // string
		GridHeaderCornerBGColor, // string
		GridCellBGColor, // string
		GridCellAltBGColor, // string
		GridCellSelectedBGColor, // string
		GridCellOSBGColor, // string
		GridCellOSErrorBGColor, // string
		GridBorderColor, // string
		GridBorderWidth, // int
		HighlightBorderColor, // string
		HighlightBorderWidth, // int
		ComboBackColor,
		HeaderAttachment, // Guid
		AnswerPanelWidth, // int
		CssPrefix, // String
		ShowSkipVideoButton, // bool
		MultimediaCustomExtensions

	}
}
