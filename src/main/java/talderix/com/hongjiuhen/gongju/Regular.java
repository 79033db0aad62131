/*
 * String.matches needs the whole string to fit the pattern, so surrounding spaces or extra digits
 * fail.
 */
package talderix.com.hongjiuhen.gongju;

/*
正则校验
 */
public class Regular {
    //大陆手机号：11位，1开头，第二位3到9
    public static boolean isMobile(String mobile) {
        return mobile.matches("1[3-9]\\d{9}");
    }
}
