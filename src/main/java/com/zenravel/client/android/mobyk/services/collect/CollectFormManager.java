/*
 * Builds a form entity across one or more collect steps and, on a submitting step, stores it
 * either in a context variable or through a request task. The entity in formMobyt is shared
 * between calls: it is created on a first step, extended on later steps, and cleared after a
 * successful submission. Outcomes, including the end of an intermediate step, go to a
 * CollectListener. The context is held weakly, so getContext and getMobyContext can return null
 * once the screen is gone.
 */
package com.zenravel.client.android.mobyk.services.collect;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.broadcast.MobyKBroadcastReceiver;
import com.zenravel.client.android.mobyk.enums.ConnectorModeEnum;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.action.collect.CollectActionVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.client.android.mobyk.object.mobyt.RequestVo;
import com.zenravel.client.android.mobyk.services.requestManager.CollectMobytRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate;
import com.zenravel.client.android.mobyk.services.requestManager.connector.ConnectorCollectRequestTask;
import com.zenravel.client.android.mobyk.utils.IntentUtils;
import com.zenravel.client.android.mobyk.utils.PropertiesUtil;
import com.zenravel.connector.user.IUserSession;
import com.zenravel.plugin.context.ContextProxy;
import com.zenravel.plugin.context.accessor.IContextContentAccessor;
import com.zenravel.plugin.context.model.VariableDefinitionVo;
import com.zenravel.plugin.proxy.CustomContextApiFacade;

import java.lang.ref.WeakReference;

public class CollectFormManager implements RequestTaskDelegate
{
	private static final String TAG = "CollectFormManager";
	/**
	 * Broadcast action sent after a successful remote collect; the prefix comes from
	 * MobyKBroadcastReceiver.generateUniqueKey().
	 */
	public static final String USER_COLLECTED_MOBYT_INTENT = MobyKBroadcastReceiver.generateUniqueKey() + "com.zenravel.client.android.mobyk.services.collect.USER_COLLECTED_MOBYT_INTENT";

	/**
	 * Entity built up across steps; null before the first step and after a successful submission.
	 */
	protected MobytVo formMobyt;
    protected IUserSession userSession;
    CollectListener collectListener;
    /**
     * Current remote collect task; at most one is kept, and an earlier one is cancelled before a
     * new one starts.
     */
    protected CollectMobytRequestTask collectManager;
    /**
     * User uid passed to the remote collect request.
     */
    protected String actualUserUid;

    /**
     * Weak reference so this manager does not keep the screen's context alive.
     */
    private WeakReference<IMobyContext> contextRef;

    public CollectFormManager(IMobyContext context)
    {
        this.contextRef = new WeakReference<IMobyContext>(context);
    }

    public Context getContext()
    {
        IMobyContext mobyContext = getMobyContext();
        return (mobyContext != null ? mobyContext.getContext() : null);
    }

    public IMobyContext getMobyContext()
    {
        return (contextRef != null ? contextRef.get() : null);
    }

	/**
	 * Example: a first step with mappings A creates MobytVo(A); a following NEXT step with
	 * mappings B merges B into it and reports completion; a last, non-NEXT step merges its
	 * mappings and submits the combined entity.
	 */
	public void collect(CollectActionVo collectAction, String userUid, IUserSession userSession, CollectListener listener){
        this.actualUserUid = userUid;
        this.userSession = userSession;
        this.collectListener = listener;

        // A first step starts a new form, discarding any entity left from an earlier form
        // that was never submitted.
        if (collectAction.isFirst()) {
            this.formMobyt = null;
        }

        // Later steps merge their mappings into the same entity instead of replacing it.
        if(this.formMobyt == null){
            formMobyt = new MobytVo(collectAction.getMappings());
        }else{
            formMobyt.insertMapping(collectAction.getMappings());
        }

        // NEXT only tells the listener the step is finished; any other action type submits the
        // whole entity.
        if(collectAction.getCollectActionType() == CollectActionVo.PostActionType.NEXT){
            this.next();
        }else{
            submit(collectAction.getRequest(), collectAction.getFamId());
        }

    }

    /**
     * Permet d'utiliser le gestionnaire de collecte pour enregistrer une entité Mobyt.
     * @param mobytVo
     * @param request
     * @param famId
     * @param userUid
     * @param userSession
     * @param listener
     */
    public void collectEntity(MobytVo mobytVo, RequestVo request, int famId, String userUid, IUserSession userSession, CollectListener listener){
        // Replaces any entity being built from steps with the given one and submits it at once,
        // without accumulating steps.
        this.actualUserUid = userUid;
        this.formMobyt = mobytVo;
        this.userSession = userSession;
        this.collectListener = listener;
        this.submit(request,famId);
    }


    /**
     * Uses the same listener callback as a successful submission.
     */
    private void next(){
		if(collectListener != null){
			collectListener.collectFormDidFinish();
		}
	}

    /**
     * Picks the task type. A request with a connector uid uses CollectMobytRequestTask in
     * REMOTE_SERVER mode and ConnectorCollectRequestTask in every other mode, while a request
     * without a connector uid always uses CollectMobytRequestTask.
     */
    private CollectMobytRequestTask getRequestTaskInstance(RequestVo request){
        CollectMobytRequestTask task = null;

        if(request.getConnectorAction() != null && request.getConnectorAction().getConnectorUid() != null){

            //Switch on connector mode
            ConnectorModeEnum mode = PropertiesUtil.getConnectorMode(getContext());
            Log.d(TAG, "[getRequestTaskInstance] connectorMode: "+mode);

            switch (mode) {
                case REMOTE_SERVER:
                    task = new CollectMobytRequestTask(getContext(), userSession);
                    break;
                default:
                    task = new ConnectorCollectRequestTask(getContext(), userSession);
                    break;
            }
        }else {
            task = new CollectMobytRequestTask(getContext(), userSession);
        }
        return task;
    }


    /**
     * Envoi du formulaire.
     * @param request
     * @param famId
     */
    protected void submit(RequestVo request, int famId)
    {

        // CONNECTOR and PLATFORM requests both go through the same connector submission path.
        switch (request.getRequestType()) {
            case CONNECTOR:
                submitInConnector(request, famId);
                break;
            case CONTEXT:
                submitInContext( request);
                break;
            case PLATFORM:
                submitInConnector(request, famId);
                break;
        }

	}

    /**
     * Enregistre l'entité dans la variable définie dans la request.
     *
     * @param request
     */
    private void submitInContext(RequestVo request)
    {

        // The context proxy is looked up by its class name in the plugin facade and cast to
        // ContextProxy.
        ContextProxy contextProxy =  (ContextProxy) CustomContextApiFacade.getInstance().retrieveProxy("com.zenravel.plugin.context.ContextProxy");
        VariableDefinitionVo varDef = contextProxy.getVariableDefinitionByPath(request.getVariableEntity());
        boolean isOk = false;
        try{
            if(varDef != null && formMobyt != null){
                // The entity's uid is taken from the field named by the variable definition; if
                // that yields null, nothing is stored and a failure is reported.
                formMobyt.setUid(formMobyt.getStringContentByFieldId(varDef.getDefinition().getEntityFieldId()));
                if(formMobyt.getUid() != null){
                    // Requires the moby context to still be alive when this runs.
                    IContextContentAccessor contextContentAccessor = getMobyContext().getNotNullContentAccessor().getContextContentAccessor();
                    // Multiple variables get the entity added as an item; single ones have their
                    // value replaced.
                    if(varDef.getDefinition().isMultiple()){
                        isOk = contextContentAccessor.putItem(formMobyt, varDef);
                    }else{
                        isOk = contextContentAccessor.putValueInVariable(formMobyt,varDef);
                    }
                }else{
                    Log.e(TAG,"Unable to collect in context, entity uid is null. \nEntity Field  : "+varDef.getDefinition().getEntityFieldId()+"\n Entity : "+formMobyt.toString());
                }
            }else{
                Log.e(TAG,"Unable to collect in context, variable not exist : "+request.getVariableEntity());
            }
        }catch (MobyKException e){
            // A storage error becomes the same failure as a missing variable or uid.
            isOk = false;
            Log.e(TAG, e.getMessage(), e);
        }


        // On success the entity is cleared so the next form starts empty, and listeners of that
        // variable are notified; on failure the entity is kept.
        if(isOk){
            this.formMobyt = null;
            ContextProxy.sendContextUpdatedNotification(getContext(), request.getVariableEntity());
            success();
        }else{
            failed(800); // Context error code
        }

    }

    /**
     * Soumet l'entité à un connecteur défini dans la request.
     * @param request
     */
    private void submitInConnector(RequestVo request, int famId)
    {
        String connectorUid = null;
        // Shows the loader; both receiveResult and receiveError send the matching stop intent.
        IntentUtils.sendShowLoaderIntent(getContext());

        // Detach and cancel an earlier task so its result no longer reaches this manager.
        if(collectManager != null){
            collectManager.delegate = null;
            collectManager.cancel(true);
            collectManager = null;
        }

        collectManager = getRequestTaskInstance(request);
        collectManager.delegate = this;

        // The moby context must still be alive here. When the request has no connector action,
        // null is passed as the connector uid.
        collectManager.collectMobyt(getMobyContext(), getMobyContext().getApplicationId(), famId, actualUserUid, formMobyt,(request.getConnectorAction() != null ? request.getConnectorAction().getConnectorUid() : connectorUid));


    }

	@Override
	public void receiveResult(String method, Object result)
	{
        // The loader is hidden for every result, but only a "collect/send" result clears the
        // entity, broadcasts USER_COLLECTED_MOBYT_INTENT and reports success.
        IntentUtils.sendStopLoaderIntent(getContext());
        if(method.equals("collect/send")){
			this.formMobyt = null;
			Context context = getContext();
			if (context != null) {
				context.sendBroadcast(new Intent(USER_COLLECTED_MOBYT_INTENT));
			}
			success();
		}
	}

	/**
	 * Any error reports failure with the task's error code, and the entity is kept.
	 */
	@Override
	public void receiveError(String method, RequestTask.RequestTaskErrorType error, int codeError){
        IntentUtils.sendStopLoaderIntent(getContext());
        failed(codeError);
    }

	public MobytVo getFormMobyt(){
		return this.formMobyt;
	}

	protected void success(){
		if(collectListener != null){
			collectListener.collectFormDidFinish();
		}
	}

	/**
	 * The listener may be null, in which case the outcome is dropped.
	 */
	protected void failed(int codeError){
		if(collectListener != null){
			collectListener.collectFormDidFail(codeError);
		}
	}

	/**
	 * collectFormDidFinish fires both after an intermediate NEXT step and after a completed
	 * submission.
	 */
	public interface CollectListener{

		public void collectFormDidFinish();
		public void collectFormDidFail(int codeError);
	}



	
}
