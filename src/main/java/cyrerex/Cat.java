/*
 * Prints "ada" when the pattern [r] occurs in the fixed string, then prints the first character of
 * a one-character literal.
 */
package cyrerex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Cat {
    public static void main(String[] args){

    String st = "Marta";

    String regex = "[r]";
    Pattern p = java.util.regex.Pattern.compile(regex);
    Matcher m = p.matcher(st);

    if(m.find()){
System.out.println("ada");
   }

        System.out.println("test :"+"Ø".charAt(0));
        

    }

}
