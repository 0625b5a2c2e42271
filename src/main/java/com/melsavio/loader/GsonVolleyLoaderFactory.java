/*
 * Builds a parsing loader for a payload class the caller names, typed as BaseRespons wrapping that
 * class either as a single object or as a List. createObjectLoader and createListLoader each walk
 * an if/else chain that tests the class by identity. On the first match they construct the loader
 * with an anonymous Gson TypeToken that keeps the full generic type at runtime. Some object
 * branches also subclass the loader so that configureGson registers a custom deserializer. create
 * and createLoader only forward to createObjectLoader, nothing here keeps state between calls, and
 * an unlisted class yields null.
 */
package com.melsavio.loader;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melsavio.loader.deserializer.BoutiqueReturnDataDeserializer;
import com.melsavio.loader.deserializer.ComicCommentRDDeserializer;
import com.melsavio.loader.deserializer.ComicCommentReplyRDDeserializer;
import com.melsavio.loader.deserializer.NewBoutiqueReturnDataDeserializer;
import com.melsavio.loader.deserializer.NewRankReturnDataDeserializer;
import com.melsavio.loader.deserializer.NewVipReturnDataDeserializer;
import com.melsavio.loader.deserializer.UserMessageCountReturnDataDeserializer;
import com.melsavio.loader.deserializer.UserMessageReturnDataDeserializer;
import com.melsavio.loader.entitys.AD;
import com.melsavio.loader.entitys.AddressManagment;
import com.melsavio.loader.entitys.AuthorRD;
import com.melsavio.loader.entitys.BondedInvateCodeRD;
import com.melsavio.loader.entitys.BoutiqueReturnData;
import com.melsavio.loader.entitys.ClassifyFeedBackItem;
import com.melsavio.loader.entitys.ClassifyFeedBackReturnData;
import com.melsavio.loader.entitys.ClassifyGridReturnData;
import com.melsavio.loader.entitys.ClassifyHotSearchItem;
import com.melsavio.loader.entitys.ClassifySearchHintItem;
import com.melsavio.loader.entitys.CoinPayResult;
import com.melsavio.loader.entitys.ComicCommentRD;
import com.melsavio.loader.entitys.ComicCommentReplyRD;
import com.melsavio.loader.entitys.ComicSignRD;
import com.melsavio.loader.entitys.ComicTypeOfGeneralRD;
import com.melsavio.loader.entitys.ComicTypeOfPieceRD;
import com.melsavio.loader.entitys.ComicTypeOfSpecialRD;
import com.melsavio.loader.entitys.CommonArgueMapData;
import com.melsavio.loader.entitys.CouponReturnData;
import com.melsavio.loader.entitys.FavoriteDate;
import com.melsavio.loader.entitys.FavoriteNewReturnData;
import com.melsavio.loader.entitys.FavoriteOperateReturnData;
import com.melsavio.loader.entitys.FeeDiscountReturnData;
import com.melsavio.loader.entitys.GameDetailItem;
import com.melsavio.loader.entitys.GameReturnData;
import com.melsavio.loader.entitys.GiftPreData;
import com.melsavio.loader.entitys.GiftResultData;
import com.melsavio.loader.entitys.GlobeDialogEntity;
import com.melsavio.loader.entitys.GroupInfoReturnData;
import com.melsavio.loader.entitys.GuessLickReturnData;
import com.melsavio.loader.entitys.HobbyEntity;
import com.melsavio.loader.entitys.InvateCodeRD;
import com.melsavio.loader.entitys.InvitedFriendsRD;
import com.melsavio.loader.entitys.ManjieachievetaskEntity;
import com.melsavio.loader.entitys.MedalLevelRD;
import com.melsavio.loader.entitys.MobileOrderResult;
import com.melsavio.loader.entitys.MobileVIPAD;
import com.melsavio.loader.entitys.NewBoutiqueReturnData;
import com.melsavio.loader.entitys.NewLaunchRD;
import com.melsavio.loader.entitys.NewRankReturnData;
import com.melsavio.loader.entitys.NewVipReturnData;
import com.melsavio.loader.entitys.OnLineShareRD;
import com.melsavio.loader.entitys.PassportInfoResult;
import com.melsavio.loader.entitys.PayOrderResult;
import com.melsavio.loader.entitys.PayWayRD;
import com.melsavio.loader.entitys.PhoneCodeRD;
import com.melsavio.loader.entitys.PrePayRefreshUserData;
import com.melsavio.loader.entitys.RankingTypeReturnData;
import com.melsavio.loader.entitys.RefreshPayResult;
import com.melsavio.loader.entitys.RewardTicketData;
import com.melsavio.loader.entitys.RewardTicketResultData;
import com.melsavio.loader.entitys.SealImageCloseReturnData;
import com.melsavio.loader.entitys.SealImageComicReturnData;
import com.melsavio.loader.entitys.SealImageOpenReturnData;
import com.melsavio.loader.entitys.SpecialTypeHtmlRD;
import com.melsavio.loader.entitys.StartAdRD;
import com.melsavio.loader.entitys.SubscribeComicReturnData;
import com.melsavio.loader.entitys.SubscribeDetailItem;
import com.melsavio.loader.entitys.SubscribeReturnData;
import com.melsavio.loader.entitys.Subscribe_RD;
import com.melsavio.loader.entitys.TaskCompleteRD;
import com.melsavio.loader.entitys.TucaoCommitCount;
import com.melsavio.loader.entitys.TucaoEntity;
import com.melsavio.loader.entitys.U17SimpleRD;
import com.melsavio.loader.entitys.UnionPayOrderResult;
import com.melsavio.loader.entitys.UpdateRD;
import com.melsavio.loader.entitys.UserBirthdayGift;
import com.melsavio.loader.entitys.UserMessageCountReturnData;
import com.melsavio.loader.entitys.UserMessageReturnData;
import com.melsavio.loader.entitys.VIPGiftRD;
import com.melsavio.loader.entitys.VIPMonthListResult;
import com.melsavio.loader.entitys.VentEntity;
import com.melsavio.loader.entitys.VipPriceChangedRD;
import com.melsavio.loader.entitys.VipShareResult;
import com.melsavio.loader.entitys.VoteTicketData;
import com.melsavio.loader.entitys.VoucherExchangeEntity;
import com.melsavio.loader.entitys.comic.ChapterAdEntity;
import com.melsavio.loader.entitys.comic.ChapterImageInfo;
import com.melsavio.loader.entitys.comic.ChapterInfo;
import com.melsavio.loader.entitys.comic.ComicPriceRD;
import com.melsavio.loader.entitys.comic.ComicRealtimeReturnData;
import com.melsavio.loader.entitys.comic.ComicStaticAuthorSubscribe;
import com.melsavio.loader.entitys.comic.ComicStaticReturnData;
import com.melsavio.loader.entitys.comic.CommentReportData;
import com.melsavio.loader.entitys.comic.RechargeItem;
import com.melsavio.loader.entitys.comic.SealPictureEntity;
import com.melsavio.loader.entitys.comic.SealPictureLikeEntity;
import com.melsavio.models.BaseRespons;
import com.melsavio.models.FrozenDayData;
import com.melsavio.models.UserReturnData;
import com.melsavio.utils.ContextUtil;

import java.util.List;

/**
 * Has only static methods and no fields, and every successful call constructs a new loader, so no
 * loader instance is ever handed out twice by these methods.
 */
public class GsonVolleyLoaderFactory {

	/**
	 * Returns a loader that parses the response into BaseRespons of dataClass. Matching uses == on
	 * Class objects, so only the exact listed class counts. A subclass, an interface or a null
	 * dataClass falls through every branch, and the method then returns null. Because dataClass
	 * and the result are raw types, the compiler does not check that the caller's expected payload
	 * type agrees with the loader it gets back.
	 */
	public static GsonVolleyLoaderForObject createObjectLoader(Context context, String url,
			Class dataClass) {
		// Stays null unless a branch assigns it; the chain itself never throws for an unknown
		// class.
		GsonVolleyLoaderForObject loader = null;
		// TypeToken's constructor is protected, so each trailing pair of braces creates an
		// anonymous subclass. Gson reads the full generic type, such as
		// BaseRespons<ComicRealtimeReturnData>, from that subclass's superclass signature; erasure
		// would otherwise reduce it to a bare BaseRespons.
		if (dataClass == ComicRealtimeReturnData.class) {
			loader = new GsonVolleyLoaderForObject<ComicRealtimeReturnData>(context, url,
					new TypeToken<BaseRespons<ComicRealtimeReturnData>>() {
					});

		} else if (dataClass == ComicStaticReturnData.class) {
			loader = new GsonVolleyLoaderForObject<ComicStaticReturnData>(context, url,
					new TypeToken<BaseRespons<ComicStaticReturnData>>() {
					});

		} else if (dataClass == RankingTypeReturnData.class) {
			// RankingTypeReturnData is parsed by plain reflection. NewRankReturnData, further
			// down, is a different class with its own branch and a custom deserializer, so changes
			// to one do not reach the other.
			loader = new GsonVolleyLoaderForObject<RankingTypeReturnData>(context, url,
					new TypeToken<BaseRespons<RankingTypeReturnData>>() {
					});

		} else if (dataClass == ClassifyGridReturnData.class) {
			loader = new GsonVolleyLoaderForObject<ClassifyGridReturnData>(context, url,
					new TypeToken<BaseRespons<ClassifyGridReturnData>>() {
					});

		} else if (dataClass == ComicTypeOfPieceRD.class) {
			// ComicTypeOfPieceRD, ComicTypeOfGeneralRD and ComicTypeOfSpecialRD each need their
			// own branch because a TypeToken carries exactly one concrete type; one token cannot
			// serve several payload classes.
			loader = new GsonVolleyLoaderForObject<ComicTypeOfPieceRD>(context, url,
					new TypeToken<BaseRespons<ComicTypeOfPieceRD>>() {
					});
		} else if (dataClass == ComicTypeOfGeneralRD.class) {
			loader = new GsonVolleyLoaderForObject<ComicTypeOfGeneralRD>(context, url,
					new TypeToken<BaseRespons<ComicTypeOfGeneralRD>>() {
					});
		} else if (dataClass == ComicTypeOfSpecialRD.class) {
			loader = new GsonVolleyLoaderForObject<ComicTypeOfSpecialRD>(context, url,
					new TypeToken<BaseRespons<ComicTypeOfSpecialRD>>() {
					});
		} else if (dataClass == SubscribeReturnData.class) {
			loader = new GsonVolleyLoaderForObject<SubscribeReturnData>(context, url,
					new TypeToken<BaseRespons<SubscribeReturnData>>() {
					});
		} else if (dataClass == FavoriteDate.class) {
			loader = new GsonVolleyLoaderForObject<FavoriteDate>(context, url,
					new TypeToken<BaseRespons<FavoriteDate>>() {
					});
		} else if (dataClass == PayOrderResult.class) {
			loader = new GsonVolleyLoaderForObject<PayOrderResult>(context, url,
					new TypeToken<BaseRespons<PayOrderResult>>() {
					});
		} else if (dataClass == VIPMonthListResult.class) {
			// Parsed as one object under the wrapper. Any list inside it is whatever fields
			// VIPMonthListResult itself declares, not a top-level array; a top-level array would
			// need the List form from createListLoader.
			loader = new GsonVolleyLoaderForObject<VIPMonthListResult>(context, url,
					new TypeToken<BaseRespons<VIPMonthListResult>>() {
					});
		} else if (dataClass == RefreshPayResult.class) {
			loader = new GsonVolleyLoaderForObject<RefreshPayResult>(context, url,
					new TypeToken<BaseRespons<RefreshPayResult>>() {
					});
		} else if (dataClass == UnionPayOrderResult.class) {
			// The diamond lets the compiler infer the loader's type argument. The parsed type
			// still comes only from the anonymous TypeToken, so the result matches the explicit
			// form used in the other branches.
			loader = new GsonVolleyLoaderForObject<>(context, url,
					new TypeToken<BaseRespons<UnionPayOrderResult>>() {
					});
		} else if (dataClass == Object.class) {
			// With Object as the payload type, Gson builds its default structures for whatever
			// JSON sits under the wrapper: maps for objects, lists for arrays, and strings,
			// numbers or booleans for primitives. The caller must inspect that result itself.
			loader = new GsonVolleyLoaderForObject<>(context, url,
					new TypeToken<BaseRespons<Object>>() {
					});
		} else if (dataClass == ComicCommentRD.class) {
			// Anonymous loader subclass. Besides passing the TypeToken, it overrides configureGson
			// so the builder carries a deserializer for ComicCommentRD. The registration is keyed
			// to the payload class only, so the BaseRespons wrapper around it is not covered by
			// this adapter.
			loader = new GsonVolleyLoaderForObject<ComicCommentRD>(context, url,
					new TypeToken<BaseRespons<ComicCommentRD>>() {
					}) {
				// Receives the GsonBuilder the loader supplies and adds a type adapter to it; when
				// this hook runs is decided by the loader, not by this factory.
				@Override
				protected void configureGson(GsonBuilder gsonBuilder) {
					// The deserializer is given the context and a pixel length that
					// ContextUtil.dpToPx derives from 30 dp. Its input therefore depends on the
					// display metrics of the context passed to createObjectLoader.
					gsonBuilder.registerTypeAdapter(ComicCommentRD.class, new ComicCommentRDDeserializer(context, ContextUtil.dpToPx(context, 30.0F)));
				}
			};
		} else if (dataClass == ComicCommentReplyRD.class) {
			loader = new GsonVolleyLoaderForObject<ComicCommentReplyRD>(context, url,
					new TypeToken<BaseRespons<ComicCommentReplyRD>>() {
					}) {
				@Override
				protected void configureGson(GsonBuilder gsonBuilder) {
					// Same setup as the comment branch above: the same context and the same 30 dp
					// length. Changing the value in one branch and not the other would give the
					// comment and reply deserializers different inputs.
					gsonBuilder.registerTypeAdapter(ComicCommentReplyRD.class, new ComicCommentReplyRDDeserializer(context, ContextUtil.dpToPx(context, 30.0F)));
				}
			};
		} else if (dataClass == GroupInfoReturnData.class) {
			loader = new GsonVolleyLoaderForObject<GroupInfoReturnData>(context, url,
					new TypeToken<BaseRespons<GroupInfoReturnData>>() {
					});
		} else if (dataClass == VipShareResult.class) {
			loader = new GsonVolleyLoaderForObject<VipShareResult>(context, url,
					new TypeToken<BaseRespons<VipShareResult>>() {
					});
		} else if (dataClass == VoteTicketData.class) {
			loader = new GsonVolleyLoaderForObject<VoteTicketData>(context, url,
					new TypeToken<BaseRespons<VoteTicketData>>() {
					});
		} else if (dataClass == RewardTicketData.class) {
			loader = new GsonVolleyLoaderForObject<RewardTicketData>(context, url,
					new TypeToken<BaseRespons<RewardTicketData>>() {
					});
		} else if (dataClass == RewardTicketResultData.class) {
			loader = new GsonVolleyLoaderForObject<RewardTicketResultData>(
					context, url,
					new TypeToken<BaseRespons<RewardTicketResultData>>() {
					});
		} else if (dataClass == PassportInfoResult.class) {
			loader = new GsonVolleyLoaderForObject<PassportInfoResult>(
					context, url,
					new TypeToken<BaseRespons<PassportInfoResult>>() {
					});
		} else if (dataClass == UserReturnData.class) {
			// UserReturnData, and FrozenDayData further down, come from the models package rather
			// than entitys. Only the identity of the imported class matters to the == test, so a
			// same-named class from another package would not match.
			loader = new GsonVolleyLoaderForObject<UserReturnData>(
					context, url,
					new TypeToken<BaseRespons<UserReturnData>>() {
					});
		} else if (dataClass == FavoriteNewReturnData.class) {
			loader = new GsonVolleyLoaderForObject<FavoriteNewReturnData>(
					context, url,
					new TypeToken<BaseRespons<FavoriteNewReturnData>>() {
					});
		} else if (dataClass == U17SimpleRD.class) {
			loader = new GsonVolleyLoaderForObject<U17SimpleRD>(
					context, url,
					new TypeToken<BaseRespons<U17SimpleRD>>() {
					});
		} else if (dataClass == TucaoCommitCount.class) {
			loader = new GsonVolleyLoaderForObject<TucaoCommitCount>(
					context, url,
					new TypeToken<BaseRespons<TucaoCommitCount>>() {
					});
		} else if (dataClass == CoinPayResult.class) {
			loader = new GsonVolleyLoaderForObject<CoinPayResult>(
					context, url,
					new TypeToken<BaseRespons<CoinPayResult>>(){});

		}else if (dataClass == SpecialTypeHtmlRD.class) {
			loader = new GsonVolleyLoaderForObject<SpecialTypeHtmlRD>(
					context, url,
					new TypeToken<BaseRespons<SpecialTypeHtmlRD>>(){});
		}else if (dataClass == SpecialTypeHtmlRD.class) {
			loader = new GsonVolleyLoaderForObject<SpecialTypeHtmlRD>(
					context, url,
					new TypeToken<BaseRespons<SpecialTypeHtmlRD>>(){});
		}else if (dataClass == BoutiqueReturnData.class) {
			// BoutiqueReturnData and the New boutique, VIP and rank branches below each install a
			// deserializer built with no constructor arguments. That deserializer is registered
			// only for its own payload class.
			loader = new GsonVolleyLoaderForObject<BoutiqueReturnData>(
					context, url,
					new TypeToken<BaseRespons<BoutiqueReturnData>>(){}) {
				@Override
				protected void configureGson(GsonBuilder gsonBuilder) {
					gsonBuilder.registerTypeAdapter(BoutiqueReturnData.class, new BoutiqueReturnDataDeserializer());
				}
			};
		} else if (dataClass == NewBoutiqueReturnData.class) {
			loader = new GsonVolleyLoaderForObject<NewBoutiqueReturnData>(
					context, url,
					new TypeToken<BaseRespons<NewBoutiqueReturnData>>(){}) {
				@Override
				protected void configureGson(GsonBuilder gsonBuilder) {
					gsonBuilder.registerTypeAdapter(NewBoutiqueReturnData.class, new NewBoutiqueReturnDataDeserializer());
				}
			};
		}else if (dataClass == NewVipReturnData.class) {
			loader = new GsonVolleyLoaderForObject<NewVipReturnData>(
					context, url,
					new TypeToken<BaseRespons<NewVipReturnData>>(){}) {
				@Override
				protected void configureGson(GsonBuilder gsonBuilder) {
					gsonBuilder.registerTypeAdapter(NewVipReturnData.class, new NewVipReturnDataDeserializer());
				}
			};
		} else if (dataClass == NewRankReturnData.class) {
			// Last of the four no-argument deserializer branches; like the others, it overrides
			// configureGson on a fresh anonymous subclass, so the adapter lives only on this
			// loader's builder.
			loader = new GsonVolleyLoaderForObject<NewRankReturnData>(
					context, url,
					new TypeToken<BaseRespons<NewRankReturnData>>(){}) {
				@Override
				protected void configureGson(GsonBuilder gsonBuilder) {
					gsonBuilder.registerTypeAdapter(NewRankReturnData.class, new NewRankReturnDataDeserializer());
				}
			};

		}else if (dataClass == GameReturnData.class) {
			// GameReturnData and GameDetailItem exist only in this object chain. createListLoader
			// lists neither, so asking it for them returns null.
			loader = new GsonVolleyLoaderForObject<GameReturnData>(
					context, url,
					new TypeToken<BaseRespons<GameReturnData>>(){});
		}else if (dataClass == GameDetailItem.class) {
			loader = new GsonVolleyLoaderForObject<GameDetailItem>(
					context, url,
					new TypeToken<BaseRespons<GameDetailItem>>(){});
		}else if (dataClass == OnLineShareRD.class) {
			loader = new GsonVolleyLoaderForObject<OnLineShareRD>(
					context, url,
					new TypeToken<BaseRespons<OnLineShareRD>>(){});
		}else if (dataClass == UpdateRD.class) {
			loader = new GsonVolleyLoaderForObject<UpdateRD>(
					context, url,
					new TypeToken<BaseRespons<UpdateRD>>(){});
		}
		 else if (dataClass == ChapterInfo.class) {
			// ChapterInfo is also listed in createListLoader. Whether the response is read as
			// BaseRespons<ChapterInfo> or BaseRespons<List<ChapterInfo>> depends only on which
			// factory method the caller picks, because both compare the same class.
			loader = new GsonVolleyLoaderForObject<ChapterInfo>(
					context, url,
					new TypeToken<BaseRespons<ChapterInfo>>(){});
		}else if (dataClass == FavoriteOperateReturnData.class) {
			loader = new GsonVolleyLoaderForObject<FavoriteOperateReturnData>(
					context, url,
					new TypeToken<BaseRespons<FavoriteOperateReturnData>>(){});
		}else if (dataClass == StartAdRD.class) {
			loader = new GsonVolleyLoaderForObject<StartAdRD>(
					context, url,
					new TypeToken<BaseRespons<StartAdRD>>(){});
		}else if (dataClass == PayWayRD.class) {
			loader = new GsonVolleyLoaderForObject<PayWayRD>(
					context, url,
					new TypeToken<BaseRespons<PayWayRD>>(){});
		}else if (dataClass == PhoneCodeRD.class) {
			loader = new GsonVolleyLoaderForObject<PhoneCodeRD>(
					context, url,
					new TypeToken<BaseRespons<PhoneCodeRD>>(){});
		}else if (dataClass == MobileVIPAD.class) {
			loader = new GsonVolleyLoaderForObject<MobileVIPAD>(
					context, url,
					new TypeToken<BaseRespons<MobileVIPAD>>(){});
		}else if (dataClass == ComicSignRD.class) {
			loader = new GsonVolleyLoaderForObject<ComicSignRD>(
					context, url,
					new TypeToken<BaseRespons<ComicSignRD>>(){});
		}else if (dataClass == PrePayRefreshUserData.class) {
			loader = new GsonVolleyLoaderForObject<PrePayRefreshUserData>(
					context, url,
					new TypeToken<BaseRespons<PrePayRefreshUserData>>(){});
		}else if (dataClass == ChapterAdEntity.class) {
			loader = new GsonVolleyLoaderForObject<ChapterAdEntity>(
					context, url,
					new TypeToken<BaseRespons<ChapterAdEntity>>(){});
		}else if (dataClass == SealPictureLikeEntity.class) {
			loader = new GsonVolleyLoaderForObject<SealPictureLikeEntity>(
					context, url,
					new TypeToken<BaseRespons<SealPictureLikeEntity>>(){});
		}else if (dataClass == SealPictureEntity.class) {
			loader = new GsonVolleyLoaderForObject<SealPictureEntity>(
					context, url,
					new TypeToken<BaseRespons<SealPictureEntity>>(){});
		}else if (dataClass == SubscribeComicReturnData.class) {
			loader = new GsonVolleyLoaderForObject<SubscribeComicReturnData>(
					context, url,
					new TypeToken<BaseRespons<SubscribeComicReturnData>>(){});
		}else if (dataClass == ClassifyFeedBackReturnData.class) {
			loader = new GsonVolleyLoaderForObject<ClassifyFeedBackReturnData>(
					context, url,
					new TypeToken<BaseRespons<ClassifyFeedBackReturnData>>(){});
		}else if (dataClass == SealImageComicReturnData.class) {
			loader = new GsonVolleyLoaderForObject<SealImageComicReturnData>(
					context, url,
					new TypeToken<BaseRespons<SealImageComicReturnData>>(){});
		}else if (dataClass == SealImageOpenReturnData.class) {
			loader = new GsonVolleyLoaderForObject<SealImageOpenReturnData>(
					context, url,
					new TypeToken<BaseRespons<SealImageOpenReturnData>>(){});

		}else if (dataClass == SealImageCloseReturnData.class) {
			loader = new GsonVolleyLoaderForObject<SealImageCloseReturnData>(
					context, url,
					new TypeToken<BaseRespons<SealImageCloseReturnData>>(){});
		}else if (dataClass == UserMessageReturnData.class) {
			// The deserializer for UserMessageReturnData is given a timestamp. This is the only
			// branch whose parsing input comes from the system clock.
			loader = new GsonVolleyLoaderForObject<UserMessageReturnData>(
					context, url,
					new TypeToken<BaseRespons<UserMessageReturnData>>(){}){
				@Override
				protected void configureGson(GsonBuilder gsonBuilder) {
					// System.currentTimeMillis()/1000L converts milliseconds to whole seconds by
					// long division, dropping the remainder; for example, 5,999 ms becomes 5 s.
					// The value is read when configureGson runs, whenever the loader calls it.
					gsonBuilder.registerTypeAdapter(UserMessageReturnData.class, new UserMessageReturnDataDeserializer(System.currentTimeMillis()/1000L));
				}
			};
		}else if (dataClass == UserMessageCountReturnData.class) {
			// The count deserializer takes no arguments and is registered only for
			// UserMessageCountReturnData. The message branch above uses a separate deserializer
			// with its own timestamp.
			loader = new GsonVolleyLoaderForObject<UserMessageCountReturnData>(
					context, url,
					new TypeToken<BaseRespons<UserMessageCountReturnData>>(){}) {
				@Override
				protected void configureGson(GsonBuilder gsonBuilder) {
					gsonBuilder.registerTypeAdapter(UserMessageCountReturnData.class, new UserMessageCountReturnDataDeserializer());
				}
			};
		}else if (dataClass == ComicPriceRD.class) {
			loader = new GsonVolleyLoaderForObject<ComicPriceRD>(
					context, url,
					new TypeToken<BaseRespons<ComicPriceRD>>(){});

		}else if (dataClass == VipPriceChangedRD.class) {
			loader = new GsonVolleyLoaderForObject<VipPriceChangedRD>(
					context, url,
					new TypeToken<BaseRespons<VipPriceChangedRD>>(){});

		}else if (dataClass == CouponReturnData.class) {
			loader = new GsonVolleyLoaderForObject<CouponReturnData>(
					context, url,
					new TypeToken<BaseRespons<CouponReturnData>>(){});
		}else if (dataClass == VoucherExchangeEntity.class) {
			loader = new GsonVolleyLoaderForObject<VoucherExchangeEntity>(
					context, url,
					new TypeToken<BaseRespons<VoucherExchangeEntity>>(){});
		}else if (dataClass == GlobeDialogEntity.class) {
			loader = new GsonVolleyLoaderForObject<GlobeDialogEntity>(
					context, url,
					new TypeToken<BaseRespons<GlobeDialogEntity>>(){});
		}else if (dataClass == FrozenDayData.class) {
			loader = new GsonVolleyLoaderForObject<FrozenDayData>(
					context, url,
					new TypeToken<BaseRespons<FrozenDayData>>(){});
		}else if (dataClass == GiftPreData.class) {
			loader = new GsonVolleyLoaderForObject<GiftPreData>(
					context, url,
					new TypeToken<BaseRespons<GiftPreData>>(){});
		}else if (dataClass == GiftResultData.class) {
			loader = new GsonVolleyLoaderForObject<GiftResultData>(
					context, url,
					new TypeToken<BaseRespons<GiftResultData>>(){});
		}else if (dataClass == ManjieachievetaskEntity.class) {
			loader = new GsonVolleyLoaderForObject<ManjieachievetaskEntity>(
					context, url,
					new TypeToken<BaseRespons<ManjieachievetaskEntity>>(){});
		}else if (dataClass == ComicStaticAuthorSubscribe.class) {
			loader = new GsonVolleyLoaderForObject<ComicStaticAuthorSubscribe>(
					context, url,
					new TypeToken<BaseRespons<ComicStaticAuthorSubscribe>>(){});
		}else if (dataClass == CommentReportData.class) {
			loader = new GsonVolleyLoaderForObject<CommentReportData>(
					context, url,
					new TypeToken<BaseRespons<CommentReportData>>(){});
		}else if (dataClass == AddressManagment.class) {
			// AddressManagment is accepted by both factories, like ChapterInfo. Here it is read as
			// one wrapped value; createListLoader reads a wrapped List of them.
			loader = new GsonVolleyLoaderForObject<AddressManagment>(
					context, url,
					new TypeToken<BaseRespons<AddressManagment>>(){});
		} else if (dataClass == AuthorRD.class) {
			loader = new GsonVolleyLoaderForObject<AuthorRD>(
					context, url,
					new TypeToken<BaseRespons<AuthorRD>>(){});
		} else if (dataClass == Subscribe_RD.class) {
			loader = new GsonVolleyLoaderForObject<Subscribe_RD>(
					context, url,
					new TypeToken<BaseRespons<Subscribe_RD>>(){});
		} else if (dataClass == VIPGiftRD.class) {
			loader = new GsonVolleyLoaderForObject<VIPGiftRD>(
					context, url,
					new TypeToken<BaseRespons<VIPGiftRD>>(){});
		} else if(dataClass == UserBirthdayGift.class) {
			loader = new GsonVolleyLoaderForObject<UserBirthdayGift>(
					context, url,
					new TypeToken<BaseRespons<UserBirthdayGift>>() {
					});
		} else if(dataClass == TaskCompleteRD.class) {
			loader = new GsonVolleyLoaderForObject<TaskCompleteRD>(
					context, url,
					new TypeToken<BaseRespons<TaskCompleteRD>>() {
					});
		} else if(dataClass == InvateCodeRD.class) {
			loader = new GsonVolleyLoaderForObject<InvateCodeRD>(
					context, url,
					new TypeToken<BaseRespons<InvateCodeRD>>() {
					});
		} else if(dataClass == BondedInvateCodeRD.class) {
			loader = new GsonVolleyLoaderForObject<BondedInvateCodeRD>(
					context, url,
					new TypeToken<BaseRespons<BondedInvateCodeRD>>() {
					});
		}  else if (dataClass == MedalLevelRD.class) {
			loader = new GsonVolleyLoaderForObject<MedalLevelRD>(
					context, url,
					new TypeToken<BaseRespons<MedalLevelRD>>() {
					});
		} else if (dataClass == InvitedFriendsRD.class) {
			loader = new GsonVolleyLoaderForObject<InvitedFriendsRD>(
					context, url,
					new TypeToken<BaseRespons<InvitedFriendsRD>>() {
					});
		} else if (dataClass == NewLaunchRD.class) {
			// Last object branch. Any class matched neither here nor above falls through to the
			// null return below.
			loader = new GsonVolleyLoaderForObject<NewLaunchRD>(
					context, url,
					new TypeToken<BaseRespons<NewLaunchRD>>() {
					});
		}

		// Null when no branch matched, including when dataClass itself is null. Callers must test
		// for it before using the loader.
		return loader;
	}

	/**
	 * Alias for createObjectLoader with the same arguments and result. A new payload type added to
	 * createObjectLoader is reachable through this name and createLoader with no further change.
	 */
	public static GsonVolleyLoaderForObject create(Context context, String url, Class dataClass) {
		return createObjectLoader(context, url, dataClass);
	}

	/**
	 * Second alias for createObjectLoader; it returns the same null for unmatched or null classes.
	 */
	public static GsonVolleyLoaderForObject createLoader(Context context, String url, Class dataClass) {
		return createObjectLoader(context, url, dataClass);
	}

	/**
	 * Builds a loader for responses whose payload is a JSON array, typed
	 * BaseRespons<List<dataClass>>. It compares dataClass with == in the same way as
	 * createObjectLoader and returns null for any unlisted or null class. No branch here overrides
	 * configureGson, so elements get no custom deserializer from this factory.
	 */
	public static GsonVolleyLoaderForList createListLoader(Context context, String url,
			Class dataClass) {
		// Raw GsonVolleyLoaderForList. The element type is fixed by each branch's TypeToken, not
		// by this variable, so nothing checks at compile time that dataClass and the returned
		// loader agree.
		GsonVolleyLoaderForList loader = null;

		if (dataClass == ClassifyHotSearchItem.class) {
			// The token captures BaseRespons<List<ClassifyHotSearchItem>>. Without the List in the
			// type argument, Gson would expect an object where the payload is an array and would
			// fail with a syntax error.
			loader = new GsonVolleyLoaderForList<ClassifyHotSearchItem>(context, url,
					new TypeToken<BaseRespons<List<ClassifyHotSearchItem>>>() {
					});

		} else if (dataClass == ClassifySearchHintItem.class) {
			loader = new GsonVolleyLoaderForList<ClassifySearchHintItem>(context, url,
					new TypeToken<BaseRespons<List<ClassifySearchHintItem>>>() {
					});

		} else if (dataClass == ChapterInfo.class) {
			// List counterpart of the ChapterInfo object branch. The element class is the same,
			// but the TypeToken wraps it in List.
			loader = new GsonVolleyLoaderForList<ChapterInfo>(context, url,
					new TypeToken<BaseRespons<List<ChapterInfo>>>() {
					});
		} else if (dataClass == SubscribeDetailItem.class) {
			loader = new GsonVolleyLoaderForList<SubscribeDetailItem>(context, url,
					new TypeToken<BaseRespons<List<SubscribeDetailItem>>>() {
					});
		} else if (dataClass == MobileOrderResult.class) {
			loader = new GsonVolleyLoaderForList<MobileOrderResult>(context, url,
					new TypeToken<BaseRespons<List<MobileOrderResult>>>() {
					});
		} else if (dataClass == VentEntity.class) {
			loader = new GsonVolleyLoaderForList<VentEntity>(context, url,
					new TypeToken<BaseRespons<List<VentEntity>>>() {
					});
		} else if (dataClass == ChapterImageInfo.class) {
			loader = new GsonVolleyLoaderForList<ChapterImageInfo>(context, url,
					new TypeToken<BaseRespons<List<ChapterImageInfo>>>() {
					});
		} else if (dataClass == FeeDiscountReturnData.class) {
			loader = new GsonVolleyLoaderForList<FeeDiscountReturnData>(context, url,
					new TypeToken<BaseRespons<List<FeeDiscountReturnData>>>() {
					});
		} else if (dataClass == GuessLickReturnData.class) {
			loader = new GsonVolleyLoaderForList<GuessLickReturnData>(context, url,
					new TypeToken<BaseRespons<List<GuessLickReturnData>>>() {
					});
		} else if (dataClass == CommonArgueMapData.class) {
			// CommonArgueMapData is parsed element by element with default reflection. Each array
			// entry must be a JSON object whose fields match that class.
			loader = new GsonVolleyLoaderForList<CommonArgueMapData>(context, url,
					new TypeToken<BaseRespons<List<CommonArgueMapData>>>() {
					});
		} else if (dataClass == ClassifyFeedBackItem.class) {
			loader = new GsonVolleyLoaderForList<ClassifyFeedBackItem>(context, url,
					new TypeToken<BaseRespons<List<ClassifyFeedBackItem>>>() {
					});
		} else if (dataClass == TucaoEntity.class) {
			loader = new GsonVolleyLoaderForList<TucaoEntity>(context, url,
					new TypeToken<BaseRespons<List<TucaoEntity>>>() {
					});
		} else if (dataClass == AD.class) {
			loader = new GsonVolleyLoaderForList<AD>(context, url,
					new TypeToken<BaseRespons<List<AD>>>() {
					});
		}else if (dataClass == RechargeItem.class) {
			loader = new GsonVolleyLoaderForList<RechargeItem>(context, url,
					new TypeToken<BaseRespons<List<RechargeItem>>>() {
					});
		}else if (dataClass == AddressManagment.class) {
			// List counterpart of the AddressManagment object branch. An empty JSON array gives an
			// empty list under the wrapper rather than null.
			loader = new GsonVolleyLoaderForList<AddressManagment>(context, url,
					new TypeToken<BaseRespons<List<AddressManagment>>>() {
					});
		} else if (dataClass == HobbyEntity.class) {
			loader = new GsonVolleyLoaderForList<HobbyEntity>(context, url,
					new TypeToken<BaseRespons<List<HobbyEntity>>>() {
					});
		}

		// Null when dataClass matched none of the listed element classes; callers must check for
		// it just as they do for createObjectLoader.
		return loader;
	}
}
