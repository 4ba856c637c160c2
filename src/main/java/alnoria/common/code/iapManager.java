/*
 * Sells and restores one one-time in-app product that removes ads, through the Play Billing
 * client. Init connects and replays purchases the account already owns. Start reconnects if needed
 * and launches the purchase flow for PRODUCT_ID, and the store then reports back through
 * onPurchasesUpdated. Both routes end in handlePurchases, which checks each purchase's RSA
 * signature and then either acknowledges it (ackPurchase reports back) or, if it was already
 * acknowledged, reports it at once. Reporting means calling the parent activity's
 * iapCloseAdComplete and, once Start has stored a fragment, the fragment's UpdateAfterCloseAd.
 */
package alnoria.common.code;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the listener on every client it builds, so results from any launched purchase flow
 * arrive in onPurchasesUpdated.
 */
public class iapManager implements PurchasesUpdatedListener {
    private MainActivity m_pParent;
    private BillingClient billingClient;
    /**
     * Set by Start and read by both result paths. It stays null for purchases restored by Init
     * before any Start call, and then only the activity is told.
     */
    private DetailFragment m_DetailFragment = null;
    public static final String PRODUCT_ID = "close.ad";
    public iapManager(MainActivity pParent) {
        m_pParent = pParent;
    }

    public void Init() {
        // Pending purchases are enabled on the builder, but handlePurchases acts only on the
        // PURCHASED state, so a pending purchase is skipped until it is delivered again as
        // purchased.
        billingClient = BillingClient.newBuilder(m_pParent).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready. Check existing purchases on app startup
                    Log.d("billingClient", "In-app Billing is set up OK");
                    QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
                    // Restores ownership on each launch: in-app purchases the account already
                    // holds go through the same checks as a new one.
                    billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                            // The response code is not checked here; a null or empty list just
                            // means there is nothing to restore.
                            if (purchases != null && purchases.size()>0) {
                                Log.d("billingClient", "Purchase list size: " + purchases.size() );
                                handlePurchases(purchases);
                            }
                        }
                    });

                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // The connection is rebuilt on the next purchase request in Start().
            }
        });
    }

    public void Destroy() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }
    /**
     * Runs once the store answers an acknowledgement. A non-OK result leaves the ad state
     * unchanged, and the purchase stays unacknowledged, so the next restore in Init acknowledges
     * it again.
     */
    AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                m_pParent.iapCloseAdComplete();
                if (m_DetailFragment != null) {
                    m_DetailFragment.UpdateAfterCloseAd();
                }
            }
        }
    };

    /**
     * Init must have run first, because billingClient is dereferenced here before any null check.
     * When the current client is not ready, a fresh client replaces it, and the purchase starts
     * only if the new connection reports OK; any other setup result ends the request silently.
     */
    public void Start(DetailFragment detailFragment) {
        m_DetailFragment = detailFragment;
        if (billingClient.isReady()) {
            initiatePurchase();
        } else {
            billingClient = BillingClient.newBuilder(m_pParent).enablePendingPurchases().setListener(this).build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The billing client is ready.
                        initiatePurchase();
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    // The connection is rebuilt on the next purchase request in Start().
                }
            });
        }
    }

    private void initiatePurchase() {
        Log.d("billingClient", "initiatePurchase ");
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(PRODUCT_ID)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        // The query asks for PRODUCT_ID alone, so the first element of a non-empty result is that
        // product. An empty list or a non-OK code launches nothing.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {
                        Log.d("billingClient", "onProductDetailsResponse: billingResult = " + billingResult.toString() + "productDetailsList = " + productDetailsList.toString());
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.d("billingClient", "initiatePurchase, billingResult = OK ");
                            // Check productDetailsList.
                            if (productDetailsList!= null && productDetailsList.size()>0) {
                                Log.d("billingClient", "initiatePurchase, productDetailsList.size() > 0 ");
                                ProductDetails productDetails = productDetailsList.get(0);
                                Log.d("billingClient", "initiatePurchase, productDetails = " + productDetails.toString());
                                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                        new ArrayList<>();
                                productDetailsParamsList.add(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(productDetails)
                                                .build()
                                );
                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(productDetailsParamsList)
                                        .build();
                                Log.d("billingClient", "launchBillingFlow()");
                                // Shows the store's purchase screen over the parent activity; the
                                // outcome arrives later in onPurchasesUpdated, not here.
                                billingClient.launchBillingFlow(m_pParent, billingFlowParams);
                            }
                        }
                    }
                }
        );
    }


    /**
     * Called from both the restore path and the purchase-update path, possibly for the same
     * purchase more than once. Only unacknowledged purchases are acknowledged, but the ad-removal
     * callbacks can fire repeatedly.
     */
    void handlePurchases(List<Purchase>  purchases) {
        for (Purchase purchase : purchases) {
                // For a purchase of one product, getProducts() prints as "[close.ad]"; lowercasing
                // and dropping the first and last characters gives "close.ad", which equals
                // PRODUCT_ID. A purchase of two products prints as "[a, b]" and gives "a, b",
                // which never matches.
                String sName = purchase.getProducts().toString().toLowerCase();
                // Strip the surrounding brackets of the list's string form
                String sSku = sName.substring(1, sName.length()-1);
                Log.d("billingClient", "Product name: " + sName + " sSku = " + sSku);
                if (PRODUCT_ID.equals(sSku) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                        // A failed signature ends the whole loop, so later purchases in the same
                        // list are not handled in this call.
                        break;
                    }
                    // Grant entitlement to the user.
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                        // Acknowledgement is asynchronous; the ad-removal callbacks run from
                        // ackPurchase only after it succeeds.
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);
                    } else {
                        Log.d("billingClient", "check inapp valid close all ad");
                        // Already acknowledged, so ownership is granted directly without another
                        // round trip to the store.
                        m_pParent.iapCloseAdComplete();
                        if (m_DetailFragment != null) {
                            m_DetailFragment.UpdateAfterCloseAd();
                        }
                    }
                }
        }
    }

    /**
     * A key-parsing failure, which generatePublicKey raises as IOException, counts as an invalid
     * signature.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        try {
            // Base64-encoded RSA public key used to check purchase signatures.
            String LICENSE_KEY = "YOUR_BASE64_PUBLIC_KEY";
            boolean bResult = verifyPurchase(LICENSE_KEY, signedData, signature);
            return bResult;
        } catch (IOException e) {
            return false;
        }
    }

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * Null or empty inputs are rejected before any decoding, so a purchase with no signature fails
     * the check.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        if (TextUtils.isEmpty(signature) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData)) {
            return false;
        }
        PublicKey key = generatePublicKey(base64PublicKey);
        return verify(key, signedData, signature);
    }

    public static PublicKey generatePublicKey(String encodedPublicKey) throws IOException {
        try {
            // The key must decode to an X.509 SubjectPublicKeyInfo structure. Bytes that do not
            // parse as an RSA key raise InvalidKeySpecException, which is rethrown as IOException
            // for the caller to turn into false. A missing RSA provider is a platform error and is
            // rethrown unchecked.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = "Invalid key specification: " + e;
            throw new IOException(msg);
        }
    }

    /**
     * Checks a SHA1withRSA signature over the bytes of signedData in the platform default charset.
     * Malformed Base64, an unusable key or a signature error each give false instead of an
     * exception; a missing algorithm is rethrown unchecked.
     */
    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return false;
        }
        try {
            Signature signatureAlgorithm = Signature.getInstance(SIGNATURE_ALGORITHM);
            signatureAlgorithm.initVerify(publicKey);
            signatureAlgorithm.update(signedData.getBytes());
            if (!signatureAlgorithm.verify(signatureBytes)) {
                Log.d("billingClient", "Verify not valid");
                Log.d("billingClient", "signedData = " + signedData);
                Log.d("billingClient", "signature = " + signature);
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            return false;
        } catch (SignatureException e) {
            return false;
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Boolean bPurchaseUpdated = false;
        // OK and ITEM_ALREADY_OWNED are both treated as purchases to process when the list is
        // non-null. USER_CANCELED is only logged, and any other code, or a null list, is ignored.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null ) {
            // Handle purchases
            Log.d("billingClient", "Billing complete");
            bPurchaseUpdated = true;
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED && purchases != null) {
            // Handle purchases
            Log.d("billingClient", "Billing found already owned item");
            bPurchaseUpdated = true;
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle usercancelled
            Log.d("billingClient", "Billing canceled");
        }
        if (bPurchaseUpdated) {
            handlePurchases(purchases);
        }
    }
}
