import java.io.DataInputStream;
import java.io.IOException;

public class ObjectInfo {

    short id;
    String name;
    String type;
    short flag;
    short fieldC, typeCode, fieldE, fieldF, fieldG, fieldH, fieldI, fieldJ, fieldK,
            fieldL, fieldM, fieldN;
    short[][] pairs = new short[4][2];

    /**
     * The reads must follow the resource layout exactly; the unassigned readBoolean and readShort
     * calls skip fields, and removing any of them shifts every later value.
     */
    public ObjectInfo(DataInputStream aFile) throws IOException {
    	id =  aFile.readShort();
        name = aFile.readUTF();
        type = aFile.readUTF();
        aFile.readBoolean();
        flag = aFile.readShort();
        aFile.readBoolean();
        aFile.readShort();
        fieldC = aFile.readShort();
        typeCode = aFile.readShort();
        System.out.println("ID:"+id+" name:"+name+" type:"+typeCode);
        fieldE = aFile.readShort();
        aFile.readShort();
        fieldF = aFile.readShort();
        fieldG = aFile.readShort();
        fieldH = aFile.readShort();
        fieldI = aFile.readShort();
        fieldJ = aFile.readShort();
        fieldK = aFile.readShort();
        fieldL = aFile.readShort();
        fieldM = aFile.readShort();
        fieldN = aFile.readShort();
        // Four pairs are read in row order, x then y per row. getPair throws
        // ArrayIndexOutOfBoundsException for a first index outside 0..3 or a second outside 0..1.
        for (int i = 0; i < pairs.length; i++) {
            pairs[i][0] = aFile.readShort();
            pairs[i][1] = aFile.readShort();
        }
    }

    public final short getPair(int aIndexA, int aIndexB) {
        return pairs[aIndexA][aIndexB];
    }
}
