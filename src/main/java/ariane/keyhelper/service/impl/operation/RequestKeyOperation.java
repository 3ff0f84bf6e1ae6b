/*
 * Obtains a mobile key for a reservation through a chain of asynchronous steps. Each key module
 * whose key system matches the reservation first has its settings updated. Unless the module
 * already reports a configured state for this resort and mobile, an endpoint is then requested
 * from the profile API, handed to the module, and optionally acknowledged to the server. The chain
 * ends with a key request, and 404 answers to it are retried on a timer a limited number of times.
 * The steps pass control only through callbacks and subscribers, and they share the reservation,
 * mobile id, retry counter and progress object that execute sets, so execute must run first.
 */
package ariane.keyhelper.service.impl.operation;

import android.content.Context;
import android.os.Handler;

import ariane.keyhelper.enums.ModuleConfigurationStatus;
import ariane.keyhelper.intern.RequestKeyProgress;
import ariane.keyhelper.model.impl.Key;
import ariane.keyhelper.service.IKeyModule;

import com.telnodex.ana.api.IProfileApiManager;
import com.telnodex.ana.exception.AnaErrorCode;
import com.telnodex.ana.model.IApiReservation;
import com.telnodex.ana.model.IKey;
import com.telnodex.ana.model.impl.EndpointJson;
import com.telnodex.ana.model.impl.EndpointRequest;
import com.telnodex.ana.model.impl.EndpointSuccessResponse;
import com.telnodex.ana.model.impl.KeyRequest;
import com.telnodex.ana.model.impl.KeyResponse;
import com.telnodex.commons.exception.SakErrorException;
import com.telnodex.commons.service.ICallback;
import com.telnodex.commons.service.IProgressCallback;

import java.util.List;

import rx.Subscriber;

public class RequestKeyOperation
{
        /**
         * Delay in milliseconds, the unit Handler.postDelayed takes, before a key request that got
         * a 404 is sent again; 10000 means ten seconds between attempts.
         */
        private int                                  mInterval = 10000;
        /**
         * A new Handler is created for each retry in retryRequestKey. new Handler() binds to the
         * looper of the thread that creates it, so that thread needs a Looper.
         */
        private Handler                              mHandler;

        /* ==================== MEMBERS ==================== */
        private IProfileApiManager                   mProfileApiManager;
        /**
         * Set by execute and read by every later step to fill the endpoint and key requests;
         * execute rejects null before storing it.
         */
        private IApiReservation                      mReservation;
        /**
         * Paired with the resort id in every request and in the module's configuration status
         * check; execute rejects null before storing it.
         */
        private String                               mMobileId;

        /* ==================== VARS ==================== */
        private RequestKeyProgress                   mRequestKeyProgress;
        /**
         * Number of retries still allowed after a 404 from the key request. execute sets it to 3,
         * so one chain makes at most four key requests.
         */
        private int                                  mCanRetry;

        /* ==================== CONSTRUCTOR ==================== */
        public RequestKeyOperation(IProfileApiManager pClient)
        {
                // Store Members
                this.mProfileApiManager = pClient;
        }

        /* ==================== API ==================== */
        public void execute(Context pContext, IApiReservation pReservation, String pMobileId, List<IKeyModule> pModules,
                            IProgressCallback<IKey, RequestKeyProgress> pCallback)
        {
                // Parameter errors are thrown as SakErrorException and caught below, so they reach
                // the caller through the callback rather than as an exception.
                try
                {
                        // Check input parameters
                        if (pReservation == null)
                        {
                                throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Reservation is required");
                        }
                        if (pMobileId == null)
                        {
                                throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Mobile Id is required");
                        }

                        // store member
                        this.mReservation = pReservation;
                        this.mMobileId = pMobileId;

                        // Initialize progress
                        mRequestKeyProgress = new RequestKeyProgress();

                        // Reset on each execute rather than in the constructor, so a reused
                        // operation gets a fresh retry budget every time.
                        mCanRetry = 3;

                        // - Configure each module matching the reservation key system
                        for (final IKeyModule module : pModules)
                        {
                                // Modules with another key system are skipped. If none match, no
                                // step runs and the callback is never called. Each matching module
                                // starts its own chain, and all those chains share the same retry
                                // counter and progress object.
                                if (module.getKeySystem().equals(pReservation.getKeySystem()) == true)
                                {
                                        // - Initialize module
                                        step1_configureProvider(pContext, module, pCallback);
                                }
                        }
                } catch (SakErrorException e)
                {
                        failed(e, pCallback);

                }
        }

        /* ==================== PRIVATE ==================== */
        private void step1_configureProvider(Context pContext, final IKeyModule pModule, final IProgressCallback<IKey, RequestKeyProgress> pCallback)
        {

                // configure provider
                pModule.updateSettings(pContext, mReservation.getResort().getMobileKeySettings(), new ICallback<Void>()
                {
                        @Override
                        public void succeed(Void pResult)
                        {
                                step2_initializeEndpoint(pModule, pCallback);
                        }

                        @Override
                        public void failed(SakErrorException pErrorException)
                        {
                                // The qualified call reaches the outer failed(exception,
                                // callback), because the inner failed(exception) would otherwise
                                // shadow it.
                                RequestKeyOperation.this.failed(pErrorException, pCallback);
                        }
                });
        }

        /**
         * Goes straight to the key request when the module already reports OK for this resort and
         * mobile; otherwise asks the profile API for an endpoint and passes the result to step 3.
         */
        private void step2_initializeEndpoint(final IKeyModule pModule, final IProgressCallback<IKey, RequestKeyProgress> pCallback)
        {
                try
                {

                        // If configuration is not enable, request endpoint to server
                        if (pModule.getConfigurationStatus(mReservation.getResortId(), mMobileId) == ModuleConfigurationStatus.OK)
                        {
                                step5_requestKey(pCallback);
                        }
                        else
                        {
                                // - Request endpoint and configure module with it
                                EndpointRequest endpointRequest = new EndpointRequest();
                                // The resort id is sent as the hotel id, alongside the same mobile
                                // id the configuration status was checked with.
                                endpointRequest.setHotelId(mReservation.getResortId());
                                endpointRequest.setMobileId(mMobileId);

                                mProfileApiManager.postEndpoint(endpointRequest, new Subscriber<EndpointJson>()
                                {
                                        // Only onNext and onError move the chain on; completion
                                        // adds nothing.
                                        @Override
                                        public void onCompleted()
                                        {
                                        }

                                        @Override
                                        public void onError(Throwable pThrowable)
                                        {
                                                failed(AnaErrorCode.convert("Fail to initialize endpoint", pThrowable), pCallback);
                                        }

                                        @Override
                                        public void onNext(EndpointJson pEndpointJson)
                                        {
                                                // Each emitted EndpointJson starts step 3 once, so
                                                // several emissions would configure the module
                                                // several times.
                                                step3_configureModule(pEndpointJson, pModule, pCallback);
                                        }

                                });
                        }
                } catch (SakErrorException e)
                {
                        failed(e, pCallback);
                }
        }

        /**
         * Gives the endpoint to the module for this resort and mobile; success leads to step 4 and
         * failure ends the operation.
         */
        private void step3_configureModule(EndpointJson pEndpointJson, final IKeyModule pModule, final IProgressCallback<IKey, RequestKeyProgress> pCallback)
        {

                pModule.configure(mReservation.getResortId(), mMobileId, pEndpointJson, new ICallback<Void>()
                {
                        @Override
                        public void succeed(Void pResult)
                        {
                                step4_sendCallback(pModule, pCallback);
                        }

                        @Override
                        public void failed(SakErrorException pErrorException)
                        {
                                RequestKeyOperation.this.failed(pErrorException, pCallback);
                        }
                });
        }

        /**
         * requierdEndpointCallBack decides whether the server is told the endpoint is in place
         * before the key request, or whether step 5 runs at once.
         */
        private void step4_sendCallback(IKeyModule pModule, final IProgressCallback<IKey, RequestKeyProgress> pCallback)
        {
                if (pModule.requierdEndpointCallBack() == true)
                {
                        try
                        {
                                // - Notify server that endpoint was set up, then request key
                                final EndpointRequest endpointRequest = new EndpointRequest();
                                endpointRequest.setHotelId(mReservation.getResortId());
                                endpointRequest.setMobileId(mMobileId);

                                // Only onNext continues to the key request, so the server's answer
                                // must arrive before step 5 runs.
                                mProfileApiManager.postEndpointSuccess(endpointRequest, new Subscriber<EndpointSuccessResponse>()
                                {
                                        @Override
                                        public void onCompleted()
                                        {
                                        }

                                        @Override
                                        public void onError(Throwable pThrowable)
                                        {
                                                // Uses the same message as the endpoint failure in
                                                // step 2, so the two failures read alike to the
                                                // caller.
                                                failed(AnaErrorCode.convert("Fail to initialize endpoint", pThrowable), pCallback);
                                        }

                                        @Override
                                        public void onNext(EndpointSuccessResponse pEndpointSuccessResponse)
                                        {
                                                step5_requestKey(pCallback);
                                        }

                                });
                        } catch (SakErrorException e)
                        {
                                failed(e, pCallback);
                        }
                }
                else
                {
                        step5_requestKey(pCallback);
                }
        }

        /**
         * Schedules step5_requestKey again after mInterval milliseconds. It leaves mCanRetry
         * alone; the caller decrements it first.
         */
        private void retryRequestKey(final IProgressCallback<IKey, RequestKeyProgress> pCallback)
        {
                mHandler = new Handler();

                mHandler.postDelayed(new Runnable()
                {
                        public void run()
                        {
                                step5_requestKey(pCallback);
                        }
                }, mInterval);
        }

        /**
         * Sends the key request for the stored reservation. It is reached from step 2, step 4 or a
         * retry, and ends in success, a scheduled retry or failed.
         */
        private void step5_requestKey(final IProgressCallback<IKey, RequestKeyProgress> pCallback)
        {
                try
                {
                        // - Initialize request Key
                        KeyRequest keyRequest = new KeyRequest();
                        keyRequest.setHotelId(mReservation.getResortId());
                        keyRequest.setMobileId(mMobileId);
                        keyRequest.setReservationId(mReservation.getReservationId());
                        // Set to true on every attempt, retries included.
                        keyRequest.setOverrideAll(true);

                        mProfileApiManager.postKey(keyRequest, new Subscriber<KeyResponse>()
                        {
                                @Override
                                public void onCompleted()
                                {
                                }

                                @Override
                                public void onError(Throwable pThrowable)
                                {
                                        // A 404 in either the error code or the extra code counts;
                                        // any other error goes straight to failed.
                                        SakErrorException errorException = AnaErrorCode.convert("Fail to request key", pThrowable);
                                        // Retry later on 404 while retries remain
                                        if (((errorException.getErrorCode() == 404) || (errorException.getErrorExtraCode() == 404)) && mCanRetry > 0)
                                        {
                                                // Example: with mCanRetry at 3, three 404s bring it
                                                // to 2, 1 and 0, each followed by a ten-second wait.
                                                // A fourth 404 finds 0 and fails, so there are four
                                                // requests in all.
                                                mCanRetry--;

                                                retryRequestKey(pCallback);
                                        }
                                        else
                                        {
                                                failed(errorException, pCallback);
                                        }
                                }

                                @Override
                                public void onNext(KeyResponse pKeyResponse)
                                {
                                        success(pKeyResponse, pCallback);
                                }

                        });
                } catch (SakErrorException e)
                {
                        failed(e, pCallback);
                }

        }

        /**
         * Builds a Key from the response and reports full progress (1f) just before succeed; this
         * class reports progress nowhere else.
         */
        private void success(KeyResponse pKeyResponse, IProgressCallback<IKey, RequestKeyProgress> pCallback)
        {
                Key key = new Key();
                key.updateWithKey(pKeyResponse);

                if (pCallback != null)
                {
                        pCallback.progress(1f, mRequestKeyProgress);
                        pCallback.succeed(key);
                }
        }

        /**
         * Single exit for errors; with a null callback the error is dropped.
         */
        private void failed(SakErrorException pErrorException, IProgressCallback<IKey, RequestKeyProgress> pCallback)
        {
                if (pCallback != null)
                {
                        pCallback.failed(pErrorException);
                }
        }

}
