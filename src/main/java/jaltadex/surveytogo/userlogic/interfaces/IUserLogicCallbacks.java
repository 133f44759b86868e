/*
 * Declares the event callbacks that form logic receives: form lifecycle steps, answer changes,
 * timers, device events such as GPS, NFC and recording, file, web-service, e-mail, SMS and
 * download results, and quota and attachment decisions. Most are void notifications, while some
 * return a value to their caller, such as a watermark string, an attachment name, a sink question
 * index, an iteration order, a stopped-interview upload status or a quota result.
 */
package jaltadex.surveytogo.userlogic.interfaces;

import jaltadex.surveytogo.logic.server_client_enums.eAttachmentType;

public interface IUserLogicCallbacks {
    void OnGetUserSelectionItems(IListSource listSource, String filter,
                                 IListSourceItem selectedItem, UserSelectionOptions options);

    void OnCancel();

    void OnSave();

    void OnSubmit();

    void OnLoadForm();

    void OnPageRendered();

    void OnFilter();

    void OnPreparePage(OnPreparePageParams eventParams);

    /**
     * Answers are addressed by variable index plus cycle; a cycle argument also appears in
     * OnVideoSkipped, OnMapShowing, OnSilentRecordingShouldRun and OnWebServiceResult.
     */
    void OnAnswerChanged(int variableIndex, int cycle, OnAnswerChangedParams eventParams);

    boolean OnMultiTopicDynamicContentRefresh(int variableIndex, DVar[] protoVariables);

    void OnTimer(String timer);

    void OnGPSUpdated(ICoordinates coordinates);

    void OnNFCTagRead(String[] scannedTagsIDs);

    void OnQuestionsQCCalculated(IQCQuestionsCounts counts);

    String OnGetImageWatermark(int questionIndex, String imageFileName, String dateFormat);

    String OnGetAttachmentNameEx(int questionIndex, String imageFileName, String extension, int width, int height, eAttachmentType type);

    void OnRenderGridInit(int questionIndex, RenderGridParams renderGrid);

    int OnGetAttachmentSinkQuestion(int questionIndex, String imageFileName, String extension, boolean forAdHocImages);

    boolean OnAllowUploadOfStoppedInterview();

    eUploadOfStoppedInterviewStatus OnUploadOfStoppedInterview();

    /**
     * Takes the requested order for one question as an int array and returns the order to use;
     * this declaration sets no rule on the length or contents of either array.
     */
    int[] OnCreateIterationOrder(int questionIndex, int[] requestedOrder);

    void OnNetworkStateChanged(String networkState, boolean success);

    void OnRecordingStopped(boolean success, String fileName);

    /**
     * Result text and a success flag arrive separately, so a failed call is told apart from an
     * empty result only through success.
     */
    void OnWebServiceResult(String serviceName, String methodName, String result, boolean success, int cycle, String scannedTag);

    /**
     * The three file-read callbacks differ only in the shape of data, which is raw bytes, separate
     * lines or one string, each paired with the file name and a success flag.
     */
    void OnReadFileBytesResult(String fileName, boolean success, byte[] data);

    void OnReadFileLinesResult(String fileName, boolean success, String[] data);

    void OnReadFileTextResult(String fileName, boolean success, String data);

    void OnSMSMessageResult(boolean sendOrGetDeliveryStatus, String phoneNumber, String text);

    void OnIntentDone(String clientID, int resultCode, IIntentInfo intentData);

    void OnChildCanceled(String attachedFormId, IVariables variables);

    boolean OnVideoSkipped(int questionIndex, int cycle, int skippedVideoLength, String cookie);

    boolean OnMapShowing(IMapCallback mapCallback, int questionIndex, int cycle);

    void OnChildEnded(String attachedFormId, int resultCode, boolean shouldOpenEditor, IVariables iVariables);

    void OnFileMonitor(String customHandlerInterceptName, String monitoredFileName, String sourcePathFileName, String destinationPathFileName, String destinationFileName, FileChangeTypes typeOfChange);

    void OnSendEmailResult(String clientID, boolean sendOrGetDeliveryStatus, String text);

    void OnWriteFileTextResult(String fileName, boolean success, boolean readOnlyChanged);

    eQuotaFilledResult OnQuotaFilled(String quotaGroupName, int quotaGroupID, eQuotaExceedActionType baseAction, eQuotaExceedType baseType, int answerIndex);

    void OnDownloadComplete(String clientID, String[] localFiles, String[] urls, boolean success, String eMessageText);

    void OnFaceVideoCaptureComplete(String clientID, boolean success, String errorText, long videoLength);

    boolean OnSilentRecordingShouldRun(boolean videoOrAudio, int questionIndex, int cycle);
}
