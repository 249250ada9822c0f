/*
 * Writes each given string as its own line on standard output.
 */
package com.galsavio.ploes;

public class Logger {
    public void output(String input){
        // A null input prints the text "null".
        System.out.println(input);
    }
}
