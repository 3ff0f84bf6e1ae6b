package ariane.sak.utils;

import ariane.keyhelper.service.StandardKey;

import com.telnodex.ana.model.enums.KeyStatusEnum;
import com.telnodex.ana.model.impl.MobileKeyDataJson;
import com.telnodex.profile.model.impl.IReservation;

public class ReservationUtils {


    /**
     * Derives the status to show for a reservation. The status stored for its provider's endpoint
     * is corrected by what this device actually holds.
     */
    public static KeyStatusEnum getCurrentKeyStatus(IReservation iReservation) {
        KeyStatusEnum kse;
        String endpointId = StandardKey.getInstance().getEndpointIdForProvider(iReservation.getKeySystem());

        // a delivered key that is not present locally is reported as requested
        if (iReservation.getKeyStatus(endpointId) == KeyStatusEnum.DELIVERED &&
                !StandardKey.getInstance().hasKey(iReservation)) {
            kse =  KeyStatusEnum.REQUESTED;
        }
        else if(iReservation.getKeyStatus(endpointId) == KeyStatusEnum.ISSUED) {
            //An issued key is expired unless one of its key data entries matches a known endpoint
            Boolean isOk = false;
            for (MobileKeyDataJson keyDataJson : iReservation.getMobileKeyData()) {
                if (StandardKey.getInstance().hasEndpointId(keyDataJson.getProviderEndpointId())) {
                    isOk = true;
                }
            }
            // An empty key data list leaves isOk false, so an issued key with no entries is
            // reported as expired.
            if(!isOk){
                kse = KeyStatusEnum.EXPIRED;
            } else {
                kse = iReservation.getKeyStatus(endpointId);
            }
        } else {
            kse = iReservation.getKeyStatus(endpointId);
        }

        return kse;
    }
}
