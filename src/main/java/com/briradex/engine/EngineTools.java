/*
 * Static helpers that build storage subdirectory paths from numeric ids, derive a large-image
 * variant of a URL, and generate random chat lines and id-seeded NPC-style usernames. The path
 * builders share one scheme: each id is bucketed by integer division, and each bucket becomes a
 * prefixed path segment ending in a slash. Thread paths are then extended by a photo segment and
 * then a response segment. None of the methods read or write shared state.
 */
package com.briradex.engine;

import java.util.Random;

public class EngineTools {

    private String getFileExtension(String photoUrl) {
        String fileType="";
        if(photoUrl.contains(".")) {
            fileType=photoUrl.substring(photoUrl.lastIndexOf(".")).replace(".nqpng",".png").replace(".nqjpg",".jpg");
        }
        return fileType;
    }


    /**
     * Inserts _Lg before the last dot and keeps the extension, so "pics/a.png" becomes
     * "pics/a_Lg.png"; with no dot at all, _Lg is appended to the end.
     */
    public static String getLargePath(String url) {
        if(!url.contains(".")) {
            return url+="_Lg";
        }
        String suffix = url.substring(url.lastIndexOf("."));
        url=url.substring(0, url.lastIndexOf("."))+"_Lg";
        url+=suffix;
        return url;
    }

    /**
     * Example: threadId 12345, userId 2345678 and photoId 5678 give wg12/w12345/b0/m2/t2345/pt5/,
     * since each division truncates (12345/1000 is 12, 2345678/1000000 is 2). The thread and user
     * segments match getThreadFeatureSubDirs, so a photo's directory sits inside its thread's
     * directory.
     */
    public static String getPostFeatureSubDirs(int threadId, int userId, int photoId) {
        int distinctiveEstimatedNumberOfThreadgroupID=threadId/1000;
        int distinctiveEstimatedNumberOfThreadID=threadId; // no need to do anything...already unique
        int distinctiveEstimatedNumberOfUserID=userId/1000000000;
        int pictureSequentialVoteNumber=photoId/1000;
        int distinctiveMillionNumberOfUserID=userId/1000000; // to bundle common users together
        int thousandNumberOfUserID=userId/1000; // shelves of 1000 users each
        String subDirs="wg"+distinctiveEstimatedNumberOfThreadgroupID+"/"+"w"+distinctiveEstimatedNumberOfThreadID+"/"+"b"+distinctiveEstimatedNumberOfUserID+"/"+"m"+distinctiveMillionNumberOfUserID+"/"+"t"+thousandNumberOfUserID+"/"+"pt"+pictureSequentialVoteNumber+"/";
        return subDirs;
    }


    /**
     * Uses the same user bucketing as the thread paths but has no thread segments, so userId
     * 2345678 gives b0/m2/t2345/.
     */
    public static   String getProfPicSubDirs(int userId) {
        int distinctiveEstimatedNumberOfUserID=userId/1000000000;
        int distinctiveMillionNumberOfUserID=userId/1000000; // to bundle common users together
        int thousandNumberOfUserID=userId/1000; // shelves of 1000 users each
        String subDirs="b"+distinctiveEstimatedNumberOfUserID+"/"+"m"+distinctiveMillionNumberOfUserID+"/"+"t"+thousandNumberOfUserID+"/";
        return subDirs;
    }

    /**
     * Each else-if draws a fresh float, so a later branch is reached only after every earlier draw
     * fails, and its real odds are lower than its threshold suggests; the first group can add no
     * word at all. The Random is unseeded, so the output varies from call to call.
     */
    public static String getRandomChatMessage() {
        Random r=new Random();
        String sentence="";
        // start
        if(r.nextFloat()>0.82f) {
            sentence+="fun ";
        } else if(r.nextFloat()>0.72f) {
            sentence+="like ";
        } else  if(r.nextFloat()>0.67f) {
            sentence+="playing ";
        } else  if(r.nextFloat()>0.57f) {
            sentence+="she ";
        } else  if(r.nextFloat()>0.47f) {
            sentence+="when ";
        } else  if(r.nextFloat()>0.47f) {
            sentence+="dick ";
        } else  if(r.nextFloat()>0.47f) {
            sentence+="ass ";
        } else  if(r.nextFloat()>0.17f) {
            sentence+="we ";
        }

        if(r.nextFloat()>0.72f) {
            sentence+="chats ";

        } else if(r.nextFloat()>0.47f) {
            sentence+="really ";
        } else {
            sentence+="u ";
        }
        if(r.nextFloat()>0.72f) {
            sentence+="lol ";

        } else  if(r.nextFloat()>0.67f) {
            sentence+="when ";
        } else  if(r.nextFloat()>0.67f) {
            sentence+="sick! ";
        } else  if(r.nextFloat()>0.67f) {
            sentence+="haha ";
        } else  if(r.nextFloat()>0.47f) {
            sentence+="fuck ";
        }



        // This group always ends with a word, because its final else appends one when every draw
        // fails.
        if(r.nextFloat()>0.89f) {
            sentence+="my username ";
        } else  if(r.nextFloat()>0.85f) {
            sentence+="met some friends ";
        } else   if(r.nextFloat()>0.77f) {
            sentence+="hanging out ";
        } else   if(r.nextFloat()>0.67f) {
            sentence+="on xbox ";
        } else   if(r.nextFloat()>0.67f) {
            sentence+="message ";
        } else   if(r.nextFloat()>0.67f) {
            sentence+="sayin ";
        } else   if(r.nextFloat()>0.47f) {
            sentence+="bitch ";
        } else   if(r.nextFloat()>0.67f) {
            sentence+="rofl ";
        } else {
            sentence+="I ";
        }

        if(r.nextFloat()>.84f) {
            // Appends the whole sentence built so far to itself, so each of these three steps can
            // double the length: "u lol I " becomes "u lol I  and u lol I ", with a double space
            // from the trailing space plus the joiner's.
            sentence+=" and "+sentence;
        }

        if(r.nextFloat()>.91f) {
            sentence+=" to "+sentence;
        }

        if(r.nextFloat()>.96f) {
            sentence+=" of the "+sentence;
        }


// now punctuate
        if(r.nextFloat()>.91f) {
            sentence+="?";
        } else  if(r.nextFloat()>.91f) {
            sentence+="!";
        }
        return sentence;
    }

    /**
     * Seeding Random with the userId makes the same id always yield the same name, because
     * java.util.Random produces a fixed sequence for a given seed; different ids give unrelated
     * names.
     */
    public static String getRandomYetIDPredictableUsername(int userId) {

        Random r=new Random(userId);
        String name="";
        // start
        if(r.nextFloat()>0.92f) {
            name+="npc"+"Robert ";
        } else if(r.nextFloat()>0.87f) {
            name+="npc"+"Julie ";
        } else  if(r.nextFloat()>0.87f) {
            name+="npc"+"Steven ";
        } else  if(r.nextFloat()>0.87f) {
            name+="npc"+"Tod ";
        } else  if(r.nextFloat()>0.82f) {
            name+="npc"+"Nadia ";
        } else  if(r.nextFloat()>0.72f) {
            name+="npc"+"Sancha ";
        } else  if(r.nextFloat()>0.62f) {
            name+="npc"+"Jerry ";
        } else  if(r.nextFloat()>0.62f) {
            name+="npc"+"Manu ";
        } else  if(r.nextFloat()>0.52f) {
            name+="npc"+"Natahlhiya ";
        } else  {
            name+="npc"+"Ali ";
        }

        // Like the first-name list, the surname list falls through to a final else, so every name
        // has both a first and a last part.
        if(r.nextFloat()>.87f) {
            name+="Howard";
        } else  if(r.nextFloat()>.85f) {
            name+="Stevenson-Borrows";
        } else   if(r.nextFloat()>.84f) {
            name+="Josef";
        } else   if(r.nextFloat()>.72f) {
            name+="Alladin";
        } else   if(r.nextFloat()>.72f) {
            name+="Thor";
        } else   if(r.nextFloat()>.72f) {
            name+="Jasper-Huygens";
        } else   if(r.nextFloat()>.72f) {
            name+="Cosmo Kramer";
        } else   if(r.nextFloat()>.62f) {
            name+="Kruschevenstein";
        } else {
            name+="van Alibastersvenson";
        }

        // Twelve independent draws each append one letter with probability 0.28, so the suffix can
        // be anywhere from zero to twelve letters long.
        if(r.nextFloat()>.72f) {
            name+="a";
        }
        if(r.nextFloat()>.72f) {
            name+="b";
        }
        if(r.nextFloat()>.72f) {
            name+="c";
        }
        if(r.nextFloat()>.72f) {
            name+="d";
        }
        if(r.nextFloat()>.72f) {
            name+="e";
        }
        if(r.nextFloat()>.72f) {
            name+="f";
        }
        if(r.nextFloat()>.72f) {
            name+="b";
        }
        if(r.nextFloat()>.72f) {
            name+="z";
        }
        if(r.nextFloat()>.72f) {
            name+="m";
        }
        if(r.nextFloat()>.72f) {
            name+="m";
        }
        if(r.nextFloat()>.72f) {
            name+="l";
        }
        if(r.nextFloat()>.72f) {
            name+="b";
        }


        // nextInt(900) yields 0 to 899 and a literal 3 follows, so a draw of 42 ends the name with
        // 423.
        name+=r.nextInt(900)+""+"3";

        return name;
    }


    /**
     * Extends the photo path with an rt segment: responseId 4321 adds rt4/ after the pt segment,
     * so the result is getPostFeatureSubDirs' directory for the same ids plus one level.
     */
    public static String getResponseFeatureSubDirs(int threadId, int userId, int photoId, int responseId) {
        int distinctiveEstimatedNumberOfThreadgroupID=threadId/1000;
        int distinctiveEstimatedNumberOfThreadID=threadId; // no need to do anything...already unique
        int distinctiveEstimatedNumberOfUserID=userId/1000000000;
        int pictureSequentialVoteNumber=photoId/1000;
        int responseSequentialNumber=responseId/1000;
        int distinctiveMillionNumberOfUserID=userId/1000000; // to bundle common users together
        int thousandNumberOfUserID=userId/1000; // shelves of 1000 users each
        String subDirs="wg"+distinctiveEstimatedNumberOfThreadgroupID+"/"+"w"+distinctiveEstimatedNumberOfThreadID+"/"+"b"+distinctiveEstimatedNumberOfUserID+"/"+"m"+distinctiveMillionNumberOfUserID+"/"+"t"+thousandNumberOfUserID+"/"+"pt"+pictureSequentialVoteNumber+"/rt"+responseSequentialNumber+"/";
        return subDirs;
    }

    /**
     * Base of the thread-scoped scheme: threadId 12345 and userId 2345678 give
     * wg12/w12345/b0/m2/t2345/.
     */
    public static String getThreadFeatureSubDirs(int threadId, int userId) {
        int distinctiveEstimatedNumberOfThreadgroupID=threadId/1000;
        int distinctiveEstimatedNumberOfThreadID=threadId; // no need to do anything...already unique
        int distinctiveEstimatedNumberOfUserID=userId/1000000000;
        int distinctiveMillionNumberOfUserID=userId/1000000; // to bundle common users together
        int thousandNumberOfUserID=userId/1000; // shelves of 1000 users each
        String subDirs="wg"+distinctiveEstimatedNumberOfThreadgroupID+"/"+"w"+distinctiveEstimatedNumberOfThreadID+"/"+"b"+distinctiveEstimatedNumberOfUserID+"/"+"m"+distinctiveMillionNumberOfUserID+"/"+"t"+thousandNumberOfUserID+"/";
        return subDirs;
    }
}
