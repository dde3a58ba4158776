/*
 * Floors a double to a given scale via its decimal string, e.g. 2.679 at scale 2 gives 2.67.
 */
package util;

import java.math.BigDecimal;

public class DecimalUtils {

    public static BigDecimal roundToScale(double num, int scale) {
        BigDecimal unscaledValue = new BigDecimal(String.valueOf(num));
       return unscaledValue.setScale(scale, BigDecimal.ROUND_FLOOR);
    }
}
