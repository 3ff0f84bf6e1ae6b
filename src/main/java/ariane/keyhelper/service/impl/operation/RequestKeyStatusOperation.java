/*
 * Reports a key's status to the profile API. execute checks the key, reservation id, hotel id, and
 * the key's reservation number and endpoint id, then posts a status request built from the
 * endpoint id, reservation id and hotel id. The result reaches the caller only through the
 * callback: succeed(null) from onNext, or failed from onError or from a check that did not pass. A
 * null callback is allowed, and then the result is dropped.
 */
package ariane.keyhelper.service.impl.operation;

import com.telnodex.ana.api.IProfileApiManager;
import com.telnodex.ana.exception.AnaErrorCode;
import com.telnodex.ana.model.IMetaKey;
import com.telnodex.ana.model.impl.GenericResponse;
import com.telnodex.ana.model.impl.KeyStatusRequest;
import com.telnodex.commons.exception.SakErrorException;
import com.telnodex.commons.service.ICallback;

import rx.Subscriber;

public class RequestKeyStatusOperation
{
        /* ==================== MEMBERS ==================== */
        private IProfileApiManager mProfileApiManager;

        /* ==================== VARS ==================== */
        private IMetaKey           key;
        /**
         * execute stores this and the hotel id before their null checks, so a rejected call still
         * leaves the fields holding its arguments.
         */
        private String             mReservationId;
        private String             mHotelId;

        /* ==================== CONSTRUCTOR ==================== */
        public RequestKeyStatusOperation(IProfileApiManager pClient)
        {
                // Store Members
                this.mProfileApiManager = pClient;
        }

        /* ==================== API ==================== */
        public void execute(String pReservationId, String pHotelId, IMetaKey pKey, final ICallback<Void> pCallback)
        {
                // Check errors are thrown inside the try so they reach pCallback.failed instead of
                // the caller.
                try
                {
                        // Check input parameters
                        if (pKey == null)
                        {
                                throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "key is required");
                        }
                        this.key = pKey;
                        this.mReservationId = pReservationId;
                        this.mHotelId = pHotelId;
                        // Check input parameters
                        if (mReservationId == null)
                        {
                                throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Reservation Id is required");
                        }
                        // Check input parameters
                        if (mHotelId == null)
                        {
                                throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Hotel Id is required");
                        }
                        // Check input parameters
                        if (pKey.getReservationNumber() == null)
                        {
                                // The reservation number must only be present; it is not copied
                                // into the request.
                                throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Reservation Number is required");
                        }
                        // Check input parameters
                        if (pKey.getEndpointId() == null)
                        {
                                throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER, "Endpoint Id is required");
                        }

                        // The reservation and hotel ids come from the arguments, and the endpoint
                        // id comes from the key.
                        KeyStatusRequest lKeyStatusRequest = new KeyStatusRequest();
                        lKeyStatusRequest.setEndpointId(pKey.getEndpointId());
                        lKeyStatusRequest.setReservationId(pReservationId);
                        lKeyStatusRequest.setHotelId(pHotelId);
                        mProfileApiManager.postStatusKey(lKeyStatusRequest, new Subscriber<GenericResponse>()
                        {

                                // Nothing happens on completion; the callback hears only from
                                // onNext or onError.
                                @Override
                                public void onCompleted()
                                {
                                }

                                @Override
                                public void onError(Throwable pThrowable)
                                {
                                        if (pCallback != null)
                                        {
                                                // Any error from the call is wrapped into a
                                                // SakErrorException with a fixed message.
                                                pCallback.failed(AnaErrorCode.convert("Fail to callback succeed key", pThrowable));
                                        }

                                }

                                @Override
                                public void onNext(GenericResponse pKeyStatusResponse)
                                {
                                        if (pCallback != null)
                                        {
                                                // The response is not read; succeed gets null
                                                // because the callback's type is Void.
                                                pCallback.succeed(null);
                                        }

                                }

                        });

                } catch (SakErrorException e)
                {
                        if (pCallback != null)
                        {
                                pCallback.failed(e);
                        }
                }
        }
}
