/*
 * Turns a numeric error code into two strings, both looked up through Context.getString.
 * getErrorText gives the message for one code, and getErrorDescription gives a heading shared by a
 * whole block of codes. Codes come in blocks such as 1001 to 1009 or 4011 to 4037. Both switches
 * list mostly the same codes, so a new code needs a case in each method to get both a text and a
 * heading. The two methods differ in their fallback: an unknown code gets an empty text but a
 * description of the form "Error: " followed by the number. Neither method keeps any state between
 * calls.
 */
package de.eldavik.vpn.ncpmon;

import android.content.Context;

public class ErrorStrings {

    /**
     * Returns the message for one code, read from the StringIds field whose suffix mostly follows
     * the code's place in its block; for example 1405 reads errBelowL2Tp5 and 2310 reads
     * errBelowSsl10. Any code without a case, 0 included, gives the empty string rather than null,
     * so callers can show the result directly. ctx is read only for listed codes.
     */
    static public String getErrorText(final Context ctx, final int errCode) {
        // Every branch, default included, assigns msg before its break, which is why it needs no
        // initial value before the return.
        String msg;

        // Each listed code maps to its own StringIds field and no two cases share one, unlike the
        // grouped fall-through cases of getErrorDescription.
        switch (errCode) {
            // 201 to 203 form one block; getErrorDescription maps all three to the single heading
            // errAbove3g.
            case 201:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowG3NoModem);
                break;
            case 202:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowG3Sim);
                break;
            case 203:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowG3NoRespond);
                break;
            // 300 and 301 form a two-code block that shares the heading errAboveBud in
            // getErrorDescription.
            case 300:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowBudMax);
                break;
            case 301:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowBudProvider);
                break;
            // The block 1001 to 1009 has no gaps, and each code reads the field whose number
            // matches its last digit, so 1007 reads errBelowIsdn7; all nine share errAboveIsdn as
            // heading.
            case 1001:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIsdn1);
                break;
            case 1002:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIsdn2);
                break;
            case 1003:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIsdn3);
                break;
            case 1004:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIsdn4);
                break;
            case 1005:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIsdn5);
                break;
            case 1006:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIsdn6);
                break;
            case 1007:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIsdn7);
                break;
            case 1008:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIsdn8);
                break;
            case 1009:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIsdn9);
                break;
            // 1101 to 1107 run without gaps and all fall under errAboveCom in getErrorDescription.
            case 1101:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowComx1);
                break;
            case 1102:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowComx2);
                break;
            case 1103:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowComx3);
                break;
            case 1104:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowComx4);
                break;
            case 1105:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowComx5);
                break;
            case 1106:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowComx6);
                break;
            case 1107:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowComx7);
                break;
            // 1201 and 1202 share errAbovePppoe as heading in getErrorDescription.
            case 1201:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowPppoe1);
                break;
            case 1202:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowPppoe2);
                break;
            // 1401 to 1411 get errAboveVpn as heading, the same field used for 4011 to 4037, so
            // two unrelated blocks show one heading over different texts.
            case 1401:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowL2Tp1);
                break;
            case 1402:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowL2Tp2);
                break;
            case 1403:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowL2Tp3);
                break;
            case 1404:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowL2Tp4);
                break;
            case 1405:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowL2Tp5);
                break;
            case 1406:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowL2Tp6);
                break;
            case 1407:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowL2Tp7);
                break;
            case 1408:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowL2Tp8);
                break;
            case 1409:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowL2Tp9);
                break;
            case 1410:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowL2Tp10);
                break;
            case 1411:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowL2Tp11);
                break;
            // 1501 and 1502 share errAboveRas as heading.
            case 1501:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowRas1);
                break;
            case 1502:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowRas2);
                break;
            // 2001 to 2003 share errAboveLcp as heading.
            case 2001:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowLcp1);
                break;
            case 2002:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowLcp2);
                break;
            case 2003:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowLcp3);
                break;
            // This block runs from 2101 to 2108 and then skips to 2110. 2109 has no case here or
            // in getErrorDescription, so it gets "" as text and "Error: 2109" as description.
            case 2101:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowPap1);
                break;
            case 2102:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowPap2);
                break;
            case 2103:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowPap3);
                break;
            // 2104 has its own text here, but getErrorDescription returns "" for it. Apart from 0,
            // it is the only listed code with an empty heading.
            case 2104:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowPap4);
                break;
            case 2105:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowPap5);
                break;
            case 2106:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowPap6);
                break;
            case 2107:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowPap7);
                break;
            case 2108:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowPap8);
                break;
            case 2110:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowPap10);
                break;
            // 2201 and 2202 share errAboveEcp as heading.
            case 2201:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowEcp1);
                break;
            case 2202:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowEcp2);
                break;
            // 2301 to 2313 fall under errAboveSsl in getErrorDescription. 2314, whose text still
            // comes from the errBelowSsl series, is grouped there with 100 and 102008 under
            // errAbovePki instead.
            case 2301:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowSsl1);
                break;
            case 2302:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowSsl2);
                break;
            case 2303:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowSsl3);
                break;
            case 2304:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowSsl4);
                break;
            case 2305:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowSsl5);
                break;
            case 2306:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowSsl6);
                break;
            case 2307:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowSsl7);
                break;
            case 2308:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowSsl8);
                break;
            case 2309:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowSsl9);
                break;
            case 2310:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowSsl10);
                break;
            case 2311:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowSsl11);
                break;
            case 2312:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowSsl12);
                break;
            case 2313:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowSsl13);
                break;
            case 2314:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowSsl14);
                break;
            // 2501 stands alone and has errAboveIpcp as its heading.
            case 2501:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIpcp1);
                break;
            // 3001 reads errBelowLic1_2, the one field in this block whose suffix does not just
            // repeat the code's last digits. 3007 to 3019 have no cases, so 3010 gets "" as text
            // and "Error: 3010" as description.
            case 3001:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowLic1_2);
                break;
            case 3002:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowLic2);
                break;
            case 3003:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowLic3);
                break;
            case 3004:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowLic4);
                break;
            case 3005:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowLic5);
                break;
            case 3006:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowLic6);
                break;
            // 3020 to 3022 join 3001 to 3006 under the shared heading errAboveLic.
            case 3020:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowLic20);
                break;
            case 3021:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowLic21);
                break;
            case 3022:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowLic22);
                break;

            // 3103 has no case in either method. 3104 alone gets errAboveAmd as heading, while
            // 3101, 3102 and 3105 to 3107 share errAboveGen.
            case 3101:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowAdm1);
                break;
            case 3102:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowAdm2);
                break;
            case 3104:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowAdm4);
                break;
            case 3105:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowAdm5);
                break;
            case 3106:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowAdm6);
                break;
            case 3107:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowAdm7);
                break;
            // 3201 stands alone with errAboveHttp as heading.
            case 3201:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowHttp1);
                break;
            // 4001 to 4007 share errAboveIke1 as heading, and 4008 and 4009 share errAboveIke2.
            // 4010 has no case here, so its text is "", yet getErrorDescription still returns
            // errAboveIke2 for it.
            case 4001:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIke1);
                break;
            case 4002:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIke2);
                break;
            case 4003:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIke3);
                break;
            case 4004:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIke4);
                break;
            case 4005:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIke5);
                break;
            case 4006:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIke6);
                break;
            case 4007:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIke7);
                break;
            case 4008:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIke8);
                break;
            case 4009:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIke9);
                break;
            // From 4011 on, the texts continue without gaps up to 4037, and every one of these
            // codes has errAboveVpn as heading.
            case 4011:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIke11);
                break;
            case 4012:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIke12);
                break;
            case 4013:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIke13);
                break;
            case 4014:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIke14);
                break;
            case 4015:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIke15);
                break;
            case 4016:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIke16);
                break;
            case 4017:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIke17);
                break;
            case 4018:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIke18);
                break;
            case 4019:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIke19);
                break;

            case 4020:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIke20);
                break;
            case 4021:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIke21);
                break;
            case 4022:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIke22);
                break;
            case 4023:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIke23);
                break;
            case 4024:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIke24);
                break;
            case 4025:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIke25);
                break;
            case 4026:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIke26);
                break;
            case 4027:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIke27);
                break;
            case 4028:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIke28);
                break;
            case 4029:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIke29);
                break;
            case 4030:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIke30);
                break;
            case 4031:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIke31);
                break;
            case 4032:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIke32);
                break;
            case 4033:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIke33);
                break;
            case 4034:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIke34);
                break;
            case 4035:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIke35);
                break;
            case 4036:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIke36);
                break;
            case 4037:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowIke37);
                break;

            // 100 and 102008 sit outside the four-digit blocks and are listed last. Case order in
            // a switch has no effect on which case matches, so they can stay here.
            case 100:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowPkiClrErr);
                break;
            case 102008:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errBelowPki102008);
                break;

            // Unlisted codes, 0 among them, return "" without calling ctx.getString, so they never
            // read the context.
            default:
                msg = "";
                break;
        }

        return msg;
    }

    /**
     * Returns the heading for a code's group: one StringIds field shared by many codes, shown with
     * the per-code text from getErrorText. Unlike getErrorText, an unknown code yields "Error: "
     * followed by its number, for example "Error: 9999". 0 and 2104 yield the empty string.
     */
    static public String getErrorDescription(final Context ctx, final int errCode) {
        String msg;

        // Fall-through cases put a block of codes onto one string. The order of the blocks differs
        // from getErrorText: for example, 100 sits with 2314 and 102008 here rather than at the
        // end.
        switch (errCode) {
            // 0 is listed on its own, so it gets "" instead of the default "Error: 0".
            case 0:
                msg = "";
                break;
            case 201:
            case 202:
            case 203:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errAbove3g);
                break;
            case 300:
            case 301:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errAboveBud);
                break;
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
            case 1007:
            case 1008:
            case 1009:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errAboveIsdn);
                break;
            case 1101:
            case 1102:
            case 1103:
            case 1104:
            case 1105:
            case 1106:
            case 1107:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errAboveCom);
                break;
            case 1201:
            case 1202:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errAbovePppoe);
                break;
            case 1401:
            case 1402:
            case 1403:
            case 1404:
            case 1405:
            case 1406:
            case 1407:
            case 1408:
            case 1409:
            case 1410:
            case 1411:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errAboveVpn);
                break;
            case 1501:
            case 1502:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errAboveRas);
                break;
            case 2001:
            case 2002:
            case 2003:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errAboveLcp);
                break;
            case 2101:
            case 2102:
            case 2103:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errAbovePap);
                break;
            // 2104 is split out of the errAbovePap run. 2101 to 2103 and 2105 to 2108 plus 2110
            // share errAbovePap, while 2104 gets "", so it has a text but no heading.
            case 2104:
                msg = "";
                break;
            case 2105:
            case 2106:
            case 2107:
            case 2108:
            case 2110:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errAbovePap);
                break;
            case 2201:
            case 2202:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errAboveEcp);
                break;
            // 2314 is not in this run, so it reaches the errAbovePki case further down instead of
            // errAboveSsl.
            case 2301:
            case 2302:
            case 2303:
            case 2304:
            case 2305:
            case 2306:
            case 2307:
            case 2308:
            case 2309:
            case 2310:
            case 2311:
            case 2312:
            case 2313:

                msg = ctx.getString(de.eldavik.vpn.StringIds.errAboveSsl);
                break;
            case 2501:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errAboveIpcp);
                break;
            case 3001:
            case 3002:
            case 3003:
            case 3004:
            case 3005:
            case 3006:
            case 3020:
            case 3021:
            case 3022:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errAboveLic);
                break;

            case 3101:
            case 3102:
            case 3105:
            case 3106:
            case 3107:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errAboveGen);
                break;
            case 3104:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errAboveAmd);
                break;
            case 3201:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errAboveHttp);
                break;
            // Three codes from different ranges share errAbovePki: 100, the last SSL-numbered code
            // 2314, and the six-digit 102008.
            case 100:
            case 2314:
            case 102008:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errAbovePki);
                break;
            case 4001:
            case 4002:
            case 4003:
            case 4004:
            case 4005:
            case 4006:
            case 4007:

                msg = ctx.getString(de.eldavik.vpn.StringIds.errAboveIke1);
                break;
            // 4010 has a case here but none in getErrorText. It therefore shows the errAboveIke2
            // heading over an empty text.
            case 4008:
            case 4009:
            case 4010:

                msg = ctx.getString(de.eldavik.vpn.StringIds.errAboveIke2);
                break;
            case 4011:
            case 4012:
            case 4013:
            case 4014:
            case 4015:
            case 4016:
            case 4017:
            case 4018:
            case 4019:

            case 4020:
            case 4021:
            case 4022:
            case 4023:
            case 4024:
            case 4025:
            case 4026:
            case 4027:
            case 4028:
            case 4029:
            case 4030:
            case 4031:
            case 4032:
            case 4033:
            case 4034:
            case 4035:
            case 4036:
            case 4037:
                msg = ctx.getString(de.eldavik.vpn.StringIds.errAboveVpn);
                break;

            // Any code not listed above, negative ones included, produces "Error: " plus its
            // decimal value, so -5 gives "Error: -5".
            default:
                msg = "Error: " + errCode;
                break;
        }

        return msg;
    }
}
