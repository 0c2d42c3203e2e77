/*
 * Each getter hands one fixed encoded literal to UCCommonXor8Provider.getNormalStrByDecryptXOR8
 * and returns what comes back, on every call with no caching. AccountTokenClient uses the two
 * service actions as intent actions when binding, with the package set separately.
 */
package com.heytap.service.accountsdk;

import com.platform.usercenter.basic.provider.UCCommonXor8Provider;

public class ServiceConstants {
   public static final String getSchemeSpec() {
      return UCCommonXor8Provider.getNormalStrByDecryptXOR8("gxxg&af|mf|&ik|agf&{mdmk|&ikkg}f|");
   }

   public static final String getHostSpec() {
      return UCCommonXor8Provider.getNormalStrByDecryptXOR8("gxxg&af|mf|&ik|agf&n}fk|agffi~aoi|agf");
   }

   public static final String getPathSpec() {
      return UCCommonXor8Provider.getNormalStrByDecryptXOR8("kge&gxxg&{mz~akm&ikkg}f|&}xli|mikkg}f|afngzmkma~mz");
   }

   public static String getPrefixStr() {
      return UCCommonXor8Provider.getNormalStrByDecryptXOR8("kgf|mf|2''kge&gxxg&{mz~akm&ikkg}f|&|gcmfxzg~almz");
   }

   public static final String getQuerySpec() {
      return UCCommonXor8Provider.getNormalStrByDecryptXOR8("kgf|mf|2''kge&gxxg&}{mzkmf|mz&ikkg}f|afng");
   }

   public static final String getTokenServiceAction() {
      // Action of the intent bindTokenService sends for the token, re-sign-in and password-check
      // requests.
      return UCCommonXor8Provider.getNormalStrByDecryptXOR8("kge&fmizem&{mz~mz&gxxg{mz~akm");
   }

   public static final String getAppCodeServiceAction() {
      // Action of the intent bindAppCodeService sends for the requests carrying an app code.
      return UCCommonXor8Provider.getNormalStrByDecryptXOR8("kge&fmizem&{mz~mz&gxxg{mz~akmjqixxkglm");
   }

   public static String getProviderAppCodeXor8() {
      return UCCommonXor8Provider.getNormalStrByDecryptXOR8("IxxKglm");
   }

   public static String getAccountAuthority() {
      return UCCommonXor8Provider.getNormalStrByDecryptXOR8("kge&fmizem&iald&AKiddJikc");
   }

   public static String getAccountAuthorityPath() {
      return UCCommonXor8Provider.getNormalStrByDecryptXOR8("kge&fmizem&iald&AI{c[aofaf");
   }

   public static String getAccountAuthorityService() {
      return UCCommonXor8Provider.getNormalStrByDecryptXOR8("kge&fmizem&iald&AI{c[aofafJqIxxKglm");
   }

   public static String getAccountCheckAuthority() {
      // The doubled backslash in the literal is one backslash character in the string passed on.
      return UCCommonXor8Provider.getNormalStrByDecryptXOR8("kge&fmizem&iald&AI{c\\gcmf");
   }

   public static String getAccountCheckService() {
      return UCCommonXor8Provider.getNormalStrByDecryptXOR8("kge&fmizem&iald&AI{c\\gcmfJqIxxKglm");
   }
}
