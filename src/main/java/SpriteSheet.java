/*
 * Loads a sprite sheet from a binary layout resource of image regions and frames, plus the image
 * those regions are cut from. The constructor loads the image, then parses the layout with
 * loadFrames, and throws unless both succeeded. draw passes each component of a frame to
 * Graphics.drawRegion, moving positions and combining transforms when the whole frame is flipped
 * or rotated. The frameOrigin and extent methods read a frame's bounding box from its header.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {
   /**
    * Indexed [component transform][frame orientation], it gives the combined transform passed to
    * drawRegion; codes 0–7 are the MIDP Sprite transform values Graphics.drawRegion accepts, so
    * row 4, column 1 yields 6.
    */
   private static int[][] transformTable = new int[][]{
		 {0,1,2,3,4,5,6,7},
		 {1,0,3,2,5,4,7,6},
		 {2,3,0,1,6,7,4,5},
		 {3,2,1,0,7,6,5,4},
		 {4,6,5,7,0,2,1,3},
		 {5,7,4,6,1,3,0,2},
		 {6,4,7,5,2,0,3,1},
		 {7,5,6,4,3,1,2,0}
   };
   /**
    * Per frame: six header shorts, then four shorts per component (region index, x offset, y
    * offset, transform). Header [1] is the component count draw loops over; [2]–[5] are left,
    * right, top, bottom.
    */
   private short[][] frameData;
   private int frameCount;
   /**
    * Four shorts per region, in image pixels: source x, source y, width, height.
    */
   private short[][] regions;
   private int regionCount;
   private Image image;
   private boolean loaded;
   private int baseOffset = 0;
   
   static {
		  int[][] orientationTable = new int[][]{
				{6,5,2,1},
				{7,4,3,0},
				{4,7,0,3},
				{5,6,1,2},
				{1,2,5,6},
				{0,3,4,7},
				{3,0,7,4},
				{2,1,6,5}
		  };
	}
   
   public SpriteSheet(String spxPath, String imgPath) {
		  Image sheetImage = null;

		  try {
				sheetImage = Image.createImage(imgPath);
		  } catch (Exception e) {
				// A failed image load is only reported here; the null check below turns it into an
				// exception.
				System.out.println("can't load spx image\n");
		  }

		  // Frames are parsed even when the image failed; the constructor then throws, so a sheet
		  // that is returned never has a null image or frame table.
		  this.loadFrames(spxPath);
		  if(sheetImage == null || this.frameData == null) {
		  	throw new NullPointerException();
		  }else {
			  this.image = sheetImage;
			  this.loaded = true;
		  }

	    }
   
   /**
    * The layout is big-endian shorts: a region count with four shorts per region, then a frame
    * count and, per frame, a component count, six header shorts and four shorts per component. A
    * missing or truncated resource is printed and swallowed, leaving frameData null or with
    * trailing null rows, which the constructor and extentY check for.
    */
   private void loadFrames(String spxPath) {
		  InputStream is = null;
		  try {
				is = this.getClass().getResourceAsStream(spxPath);
				DataInputStream dis = new DataInputStream(is);
				this.regionCount = dis.readShort();
				this.regions = new short[this.regionCount][4];
				
				for(int i = 0; i < this.regionCount; ++i) {
					 this.regions[i][0] = dis.readShort();
					 this.regions[i][1] = dis.readShort();
					 this.regions[i][2] = dis.readShort();
					 this.regions[i][3] = dis.readShort();
				}

				this.frameCount = dis.readShort();
				this.frameData = new short[this.frameCount][];
				
				for(int i = 0; i < this.frameCount; ++i) {
					 short compCount = dis.readShort();
					 // Six header shorts plus four per component, so 3 components give 18.
					 this.frameData[i] = new short[(short)(6 + (compCount << 2))];
					 this.frameData[i][0] = dis.readShort();
					 this.frameData[i][1] = dis.readShort();
					 this.frameData[i][2] = dis.readShort();
					 this.frameData[i][3] = dis.readShort();
					 this.frameData[i][4] = dis.readShort();
					 this.frameData[i][5] = dis.readShort();
					 short ptr = 6;
					 for(int j = 0; j < compCount; ++j) {
						  this.frameData[i][ptr + 0] = dis.readShort();
						  this.frameData[i][ptr + 1] = dis.readShort();
						  this.frameData[i][ptr + 2] = dis.readShort();
						  this.frameData[i][ptr + 3] = dis.readShort();
						  ptr += 4;
					 }
				}

				is.close();
		  } catch (Exception e) {
				e.printStackTrace();
				if(is != null) {
					 try { is.close(); } catch (Exception ignored) {}
				}
		  }
	    
   }
   
   	public final int frameOriginX(int frameIndex, int baseX) {
		return this.frameData[frameIndex][2] + baseX;
	}
	
	public final int frameOriginY(int frameIndex, int baseY) {
		return this.frameData[frameIndex][4] + baseY;
	}
	
	/**
	 * In the normal case baseY cancels out and the result is bottom minus top, the frame height. A
	 * frame with no data gives 10.
	 */
	public final int extentY(int frameIndex, int baseY) {
		int endY = 10;
		if(this.frameData == null) {
			System.out.println("frameData:\t" + this.frameData);
		}else if(this.frameData[frameIndex] == null) {
			System.out.println("frameData[" + frameIndex + "]:\t" + this.frameData[frameIndex]);
		}else {
			endY = this.frameData[frameIndex][5] + baseY - this.frameOriginY(frameIndex, baseY);
		}
		return endY;
	}
	
	/**
	 * Right minus left, the frame width: left -8 and right 8 give 16 whatever baseX is.
	 */
	public final int extentX(int frameIndex, int baseX) {
		return this.frameData[frameIndex][3] + baseX - this.frameOriginX(frameIndex, baseX);
	}
	
   public final void draw(Graphics g, int posX, int posY, int frameIndex, int orientation) {
		  if(g == null) {
			  System.out.println("NullPointerException()");
			  return;
		  }

		  if(this.loaded == false) {
		  	return;
		  }
		 
		  if(orientation != 0) {
			  short compCount = this.frameData[frameIndex][1];
			  int ptr = 6;
			  
			  for(int i = 0; i < compCount; ++i) {
					 short regionIndex = this.frameData[frameIndex][ptr + 0];
					 int drawX = (int)this.frameData[frameIndex][ptr + 1] + posX;
					 int drawY = (int)this.frameData[frameIndex][ptr + 2] + posY;
					 short transform = this.frameData[frameIndex][ptr + 3];
					 short srcX0 = this.regions[regionIndex][0];
					 short srcY0 = this.regions[regionIndex][1];
					 int srcW;
					 int srcH;
					 // Transforms 4–7 turn the region a quarter turn, so srcW and srcH here are
					 // its on-screen width and height; unknown codes fall to the default and count
					 // as unrotated.
					 switch(transform) {
							case 0:
							case 1:
							case 2:
							case 3:
							default:
								 srcW = this.regions[regionIndex][2];
								 srcH = this.regions[regionIndex][3];
								 break;
							case 4:
							case 5:
							case 6:
							case 7:
								 srcW = this.regions[regionIndex][3];
								 srcH = this.regions[regionIndex][2];
					 }

					 // These are the component's offsets negated: a component drawn 4 pixels right
					 // of the anchor gives offsetX -4.
					 int offsetX = posX - drawX;
					 int offsetY = posY - drawY;
					 int targetTransform = transformTable[transform][orientation];
					 // Mirrors each component's box about the anchor. In case 2, a 10-wide
					 // component at x offset 4 covers 4..14 and moves to posX - (10 + 4), covering
					 // -14..-4. Cases 4–7 also swap the axes, so x comes from the y offset.
					 switch(orientation) {
							case 1:
								 drawY = posY - (srcH - offsetY);
								 break;
							case 2:
								 drawX = posX - (srcW - offsetX);
								 break;
							case 3:
								 drawX = posX - (srcW - offsetX);
								 drawY = posY - (srcH - offsetY);
								 break;
							case 4:
								 drawX = posX - offsetY;
								 drawY = posY - offsetX;
								 break;
							case 5:
								 drawX = posX - (srcH - offsetY);
								 drawY = posY - offsetX;
								 break;
							case 6:
								 drawX = posX - offsetY;
								 drawY = posY - (srcW - offsetX);
								 break;
							case 7:
								 drawX = posX - (srcH - offsetY);
								 drawY = posY - (srcW - offsetX);
					 }

					 // a rotated component transform swapped the region's width and height above;
					 // drawRegion takes the region's own size
					 switch(transform) {
							case 4:
							case 5:
							case 6:
							case 7: {
								 int swap = srcW;
								 srcW = srcH;
								 srcH = swap;
								 break;
							}
					 }

					 // Anchor 20 is Graphics.TOP | Graphics.LEFT, so drawX, drawY is the
					 // component's top-left corner.
					 drawRegion(g,this.image,srcX0,srcY0,srcW,srcH,targetTransform,drawX,drawY,20);
					 ptr += 4;
			  }
		 }else {
			 short compCount = this.frameData[frameIndex][1];
			  int ptr = 6;
			  for(int i2 = 0; i2 < compCount; ++i2) {
					 // Unrotated frame: each component is drawn at its stored offset with its own
					 // transform.
					 this.drawRegion(g, this.image, this.regions[this.frameData[frameIndex][ptr + 0]][0], this.regions[this.frameData[frameIndex][ptr + 0]][1], this.regions[this.frameData[frameIndex][ptr + 0]][2], this.regions[this.frameData[frameIndex][ptr + 0]][3], this.frameData[frameIndex][ptr + 3], this.frameData[frameIndex][ptr + 1] + posX, this.frameData[frameIndex][ptr + 2] + posY, 20);
					 ptr += 4;
			  }
		 }
   	}
   	
   	private static void drawRegion(Graphics g, Image image, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
   		g.drawRegion(image, x_src, y_src, width, height, transform, x_dest, y_dest, 20);
	}
   	
}
