/*
 * Serves content stored on the device. Listing work goes to the LocalHandler registered for each
 * ContentType, while thumbnails are built here per content kind. load returns a container without
 * filling it; loadContainer and update pass a container to fillContainer; loadItem marks any item
 * it finds as loaded. getThumbnail checks in turn whether the item may have a thumbnail, whether
 * it is an item or a container, and its content type ordinal. Unsupported kinds and several load
 * failures become CodedException 101.
 */
package com.gallavik.xdrop;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

public final class LocalMediaProvider extends AppListAdapter {
	
	public final Context context;
    public LocalMediaProvider(Context context) {
    	
        this.context = context;
    }
    
    @Override
    public final String getSourceName() {
    	
        return "local";
    }

    @Override
    public final ItemContainer load(ContentType type, String container) {
    	
		// A LocalHandler must be registered for the type; otherwise the call on handler throws
		// NullPointerException.
		final LocalHandler handler = (LocalHandler) LocalHandlerRegistry.handlers.get(type);
        
		// Unlike loadContainer, this hands back the container from getContainer without calling
		// fillContainer.
		return handler.getContainer(type, container);
    }

    @Override
    public final ItemContainer loadContainer(ContentType type, String container)
    										throws ContentException {

    	final LocalHandler handler = (LocalHandler) LocalHandlerRegistry.handlers.get(type);
        
    	final ItemContainer load = handler.getContainer(type, container);
        handler.fillContainer(load);

        return load;
    }

    @Override
    public final FileItem loadItem(ContentType type, String uri)
    								throws ContentException {
    	
    	final LocalHandler handler = (LocalHandler) LocalHandlerRegistry.handlers.get(type);
        
        final FileItem item = handler.getItem(type, uri);
        // Only a non-null item is flagged as loaded; a null from the handler is passed straight
        // back.
        if (item != null) {
        	
        	item.loaded = true;
        }

        return item;
    }

    @Override
    public final void update(ItemContainer container)
    						throws ContentException {

        // The handler is chosen by the container's own content type, and the existing container is
        // passed to fillContainer instead of a new one being fetched.
        final LocalHandler handler = (LocalHandler) LocalHandlerRegistry.handlers.get(container.contentType);
        handler.fillContainer(container);
    }

    @Override
    public final Bitmap getThumbnail(ContentItem2 item)
    								throws CodedException {
    	
    	Bitmap bitmap = null;
        // Only items flagged with a thumbnail, or any item of type FILE, get past this check;
        // every other item fails with its name in the message.
        if (item.hasThumbnail || item.contentType.equals(ContentType.FILE)) {
        	
            if (item instanceof FileItem) {
            	
                final FileItem item2 = (FileItem) item;
                
                // Cases are ContentType ordinals
                switch (item2.contentType.ordinal()) {
					// This branch accepts only PhotoItem. A non-numeric id is not an error:
					// imageId stays -1 and is passed along with the album id and path.
					case 3 : {
						if (item2 instanceof PhotoItem) {
		                    final PhotoItem photoItem = (PhotoItem) item2;

		                    final String id = photoItem.id;
		                    final String albumId = String.valueOf(photoItem.albumId);
		                    final String imagePath = item2.filePath;
		                    
		                    int imageId = -1;
		                    try {
		                        imageId = Integer.parseInt(id);
		                    } catch (Exception ignored) {
		                    }

		                    bitmap = MenuHelper.loadPhotoThumbnail(imageId, albumId, context, imagePath);
		                    break;
		                } else {
		                    throw new CodedException(101, "Not PhotoItem.");
		                }
					}
					
		            case 1 : {
		            	if (item2 instanceof VideoInfo) {
		                    final VideoInfo videoItem = (VideoInfo) item2;
		                    final String id = videoItem.id;

		                    // A numeric id asks the media store for a MINI_KIND thumbnail decoded
		                    // as RGB_565. An id that does not parse builds the thumbnail from the
		                    // file path instead. Example: id "42" goes to the media store, while
		                    // id "abc" leaves videoId at -1 and reads the video file.
		                    int videoId = -1;
		                    try {
		                        videoId = Integer.parseInt(id);
		                    } catch (Exception ignored) {
		                    }
		                    if (videoId != -1) {
		                        int intId = Integer.parseInt(videoItem.id);
		                        BitmapFactory.Options options = new BitmapFactory.Options();
		                        options.inPreferredConfig = Bitmap.Config.RGB_565;
		                        bitmap = MediaStore.Video.Thumbnails.getThumbnail(
		                        		context.getContentResolver(), intId,
		                                MediaStore.Images.Thumbnails.MINI_KIND,
		                                options);
		                    } else {
		                        final String videoPath = videoItem.filePath;
		                        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
		                        		MediaStore.Images.Thumbnails.MINI_KIND);
		                    }

		                    break;
		                } else {
		                    throw new CodedException(101, "Not VideoItem.");
		                }
		        	}
		        		
		      		case 0 : {
		            	if (item2 instanceof MusicItem) {
		                    // Album art is looked up by album id first; art embedded in the audio
		                    // file is tried only if that returns null.
		                    MusicItem music = (MusicItem) item2;
		                    Context context2 = context;
		                    String musicId = String.valueOf(music.albumId);
		                    bitmap = MenuHelper.loadAlbumArt(context2, musicId);
		                    if (bitmap == null) {
		                    	String musicPath = music.filePath;
		                        bitmap = MenuHelper.extractAudioArt(musicPath);
		                    }

		                    break;
		                } else {
		                    throw new CodedException(101, "Not MusicItem.");
		                }
		        	}
		        		
		        	case 4 :
		            case 6 : {
		                if (item2 instanceof AppItem2) {
		                    final AppItem2 appItem = (AppItem2) item2;

		                    // Ordinals 4 and 6 share this branch. An app whose location is SDCARD
		                    // gets its icon from the package file at filePath; any other location
		                    // is looked up in PackageManager by package name.
		                    if (appItem.location == AppType.SDCARD) {
		                        final String filePath = appItem.filePath;
		                        bitmap = MenuHelper.loadApkIcon(context, filePath);
		                        break;
		                    } else {
		                        final String packageName = appItem.packageName;
		                        final Context context2 = context;
		                        final PackageManager packageManager = context2.getPackageManager();
		                        
		                        try {
		                            final PackageInfo packageInfo = packageManager
		                            				.getPackageInfo(packageName, 0);
		                            
		                            final Drawable icon = packageInfo.applicationInfo
		                            				.loadIcon(packageManager);
		                            
		                            if (icon == null) {
		                                throw new CodedException(101,
		                                			"The package " + packageName
		                                			+ " load icon failed.");
		                            }
		                            // A BitmapDrawable hands over its bitmap directly, and other
		                            // drawables are rendered into one. The copy made next gives
		                            // the caller a new immutable bitmap, not the drawable's own.
		                            if (icon instanceof BitmapDrawable) {
		                                bitmap = ((BitmapDrawable) icon).getBitmap();
		                            } else {
		                            	bitmap = MenuHelper.drawableToBitmap(icon);
		                            }

		                            if (bitmap != null) {
		                                Bitmap.Config config = bitmap.getConfig();
		                                bitmap = bitmap.copy(config, false);
		                            }
		                            break;
		                        } catch (IllegalArgumentException e) {
		                        	final String str = "The package ";
		                            throw new CodedException(101, str 
		                            			+ packageName + " " + "load icon height or width must > 0");
		                        } catch (PackageManager.NameNotFoundException e) {
		                        	final String str2 = "The package ";
		                            throw new CodedException(101,
		                            			str2 + packageName + " " + "don't exist.");
		                        }
		                    }
		                } else {
		                    throw new CodedException(101, "Not AppItem.");
		                }
					}
					
		       		case 7 : {
		            	if (item2 instanceof FileItem) {
		                    Context context2 = context;
		                    String filePath = item2.filePath;
		                    // The thumbnail for a generic file comes from its path alone.
		                    bitmap = MenuHelper.loadFileThumbnail(context2, filePath);
		                    break;
		                } else {
		                    throw new CodedException(101, "Not FileItem.");
		                }
		        	}
		        		
		        	case 11 : {
		            	if (item2 instanceof FileItem) {
		                    final FileItem contactItem = item2;
		                    // The contact id must parse as an int; unlike in the photo and video
		                    // branches, a parse failure is not caught here.
		                    int contactId = Integer.parseInt(contactItem.id);

		                    ContentResolver contentR = context.getContentResolver();
		                    InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
		                    				contentR,
		                    		ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
												contactId));
		                    
		                    // A contact without a photo stream fails before any decoding starts.
		                    if (input == null) {
		                        throw new CodedException(101,
		                        			"Contact[" + contactId + "] has no thumbnail.");
		                    }

		                    BitmapFactory.Options options = new BitmapFactory.Options();
		                    options.inPreferredConfig = Bitmap.Config.RGB_565;
		                    Bitmap contactImg;
		                    try {
		                        contactImg = BitmapFactory.decodeStream(input, null, options);
		                    } finally {
		                        // The stream is closed even if decoding throws, and a failure to
		                        // close is ignored.
		                        try {
		                            input.close();
		                        } catch (IOException ignored) {
		                        }
		                    }
		                    if (contactImg != null) {
		                        // The photo is cut down to 180x180. The full-size decode is then
		                        // recycled, unless extractThumbnail already recycled it through
		                        // OPTIONS_RECYCLE_INPUT.
		                        bitmap = ThumbnailUtils.extractThumbnail(contactImg, 180, 180,
		                        				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		                        if (!contactImg.isRecycled()) {
		                            contactImg.recycle();
		                        }
		                    }

		                    break;
		                } else {
		                    throw new CodedException(101, "Not ContactItem.");
		                }
		        	}
		        		
		        	default : {
		        		// Any other ordinal is unsupported.
		        		throw new CodedException(101,
		                            			"Unsupport content type");
		        	}
				}
            } else if (item instanceof ItemContainer) {
                // Containers get a thumbnail only for MUSIC, using the category id as the album id
                // when looking up album art.
                ContentType type = item.contentType;
                if (type != ContentType.MUSIC) {
                	throw new CodedException(101,
                			"Unsupport content type");
                }
                ItemContainer music = (ItemContainer) item;
                String musicId = String.valueOf(music.categoryId);
                bitmap = MenuHelper.loadAlbumArt(context, musicId);

            } else {
                throw new CodedException(101, "Container has no thumbnail.");
            }

        } else {
            throw new CodedException(101,
            		"Object[" + item.name + "] has no thumbnail.");
        }
        // May still be null, for example for a music item with neither album art nor embedded art,
        // or a contact photo that failed to decode.
        return bitmap;
    }
}
