package com.kk.kkfilemanager.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;

public class ShellUtils {

    /**
     * Runs chmod inside an su shell. Returns true once that shell has exited. The chmod exit
     * status itself is not read.
     */
    public static boolean chmod(String permission,String path){

        DataOutputStream dos=null;
        Process process=null;

        try {
            // Both arguments are single-quoted so spaces or shell characters in the path stay one
            // literal word.
            String cmd="chmod "+shellQuote(permission)+" "+shellQuote(path);
            process=Runtime.getRuntime().exec("su");
            dos=new DataOutputStream(process.getOutputStream());
            dos.writeBytes(cmd+"\n");
            // Without exit the su shell keeps waiting for input, and waitFor would never return.
            dos.writeBytes("exit\n");
            dos.flush();
            process.waitFor();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(dos!=null){
                    dos.close();
                }
                process.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    // Wraps an argument in single quotes so the shell treats it as one literal word.
    private static String shellQuote(String arg){
        return "'"+String.valueOf(arg).replace("'","'\\''")+"'";
    }


    /**
     * Runs 'ls -l' ('ls -ld' for directories) to get the info about a file (permission, owner, group, size, date modified).
     * @param path: The absolute path of the file.
     * @return The first line of the command output, or an empty string on failure.
     */
    public static String listFileInfo(String path){
        String result="";
        Process process=null;

        try {
            File f=new File(path);
            if(f.isDirectory()){
                // -d lists the directory entry itself rather than its contents.
                process=Runtime.getRuntime().exec(new String[]{"ls","-ld",path});

            }else{
                process=Runtime.getRuntime().exec(new String[]{"ls","-l",path});
            }
            BufferedReader br=new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Only the first output line is kept. It is null if ls prints nothing.
            result=br.readLine();
            process.waitFor();
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }finally {
            try {
                process.destroy();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return result;
    }
}
