/*
 * Converts between ls-style permission strings, nine 0/1 flags, and their octal and symbolic
 * forms, and shows the flags as icons. parsePermissionBits produces the flag array that the other
 * three methods read, in owner, group, others order.
 */
package com.kk.kkfilemanager.util;

import android.widget.ImageView;

import com.kk.kkfilemanager.R;

public class FilePermissions {
    /*
     * Convert the permission string(eg. "drwxrwxrwx") into an array of int(eg. [1,1,1,1,1,1,1,1,1])
     * 1 => permission granted. 0 => permission not granted.
     * Indices 0-2 are owner rwx, 3-5 group rwx, 6-8 others rwx.
     */
    public static int[] parsePermissionBits(String permission){
        // permission needs at least 10 characters, and the leading type character is dropped. Any
        // character other than '-' counts as granted, so "-rwsr-xr-x" sets all three owner flags
        // and toSymbolic later prints rwx for them.
        char[] permissionBits=permission.substring(1,10).toCharArray();
        int[] bits=new int[9];

        for(int i=0;i<9;i++){
            if(permissionBits[i]!='-'){
                bits[i]=1;
            }else{
                bits[i]=0;
            }
        }

        return bits;
    }

    public static void showPermissionIcons(int[] bits,int[] resids,ImageView[] icons){
        // Mismatched lengths make it do nothing. A flag of 1 shows the matching resource; any
        // other value shows the no-authority drawable.
        if(bits.length!=resids.length || bits.length!=icons.length){
            return;
        }

        for(int i=0;i<bits.length;i++){
            if(bits[i]==1){
                icons[i].setBackgroundResource(resids[i]);
            }else{
                icons[i].setBackgroundResource(R.drawable.no_authority);
            }
        }
    }

    /*
    * Convert permission bits into an octal string representing the permission.
    * */
    public static String toOctal(int[] bits){
        // Each triple adds 4, 2 and 1 for r, w and x. Example: [1,1,0,1,0,0,1,0,0] gives 6, 4, 4
        // and returns "0644", where the leading 0 marks the octal form.
        int[] digit=new int[3];

        if(bits[0]!=0){
            digit[0]+=4;
        }
        if(bits[1]!=0){
            digit[0]+=2;
        }
        if(bits[2]!=0){
            digit[0]++;
        }
        if(bits[3]!=0){
            digit[1]+=4;
        }
        if(bits[4]!=0){
            digit[1]+=2;
        }
        if(bits[5]!=0){
            digit[1]++;
        }
        if(bits[6]!=0){
            digit[2]+=4;
        }
        if(bits[7]!=0){
            digit[2]+=2;
        }
        if(bits[8]!=0){
            digit[2]++;
        }

        return "0"+digit[0]+digit[1]+digit[2];
    }

    //Convert permission bits into a human-readable format.
    public static String toSymbolic(int[] bits){
        // Always nine characters with no type character; the flags above give "rw-r--r--".
        String symbolic="";
        if(bits[0]!=0){
            symbolic+='r';
        }else{
            symbolic+='-';
        }
        if(bits[1]!=0){
            symbolic+="w";
        }else{
            symbolic+="-";
        }
        if(bits[2]!=0){
            symbolic+="x";
        }else{
            symbolic+="-";
        }
        if(bits[3]!=0){
            symbolic+="r";
        }else{
            symbolic+="-";
        }
        if(bits[4]!=0){
            symbolic+="w";
        }else{
            symbolic+="-";
        }
        if(bits[5]!=0){
            symbolic+="x";
        }else{
            symbolic+="-";
        }
        if(bits[6]!=0){
            symbolic+="r";
        }else{
            symbolic+="-";
        }
        if(bits[7]!=0){
            symbolic+="w";
        }else{
            symbolic+="-";
        }
        if(bits[8]!=0){
            symbolic+="x";
        }else{
            symbolic+="-";
        }

        return symbolic;
    }
}
